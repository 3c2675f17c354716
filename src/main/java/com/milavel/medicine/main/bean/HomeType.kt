package com.milavel.medicine.main.bean

/**
 * Pairs a display name with an Int pic passed to GlideUtitls.loadPhoto.
 */
data class HomeType(
    var name: String,
    var pic: Int
)
