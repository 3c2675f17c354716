package com.milavel.medicine.main.bean

/**
 * Holds a single image string, img, with no other state.
 */
data class ActionSharePic(
    val img: String
)
