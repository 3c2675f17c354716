package com.milavel.medicine.ui.greenpass.bean

/**
 * The picture at the top of the green-pass home page.
 */
data class GPHomeBannerImgBean(var url: String = "")
