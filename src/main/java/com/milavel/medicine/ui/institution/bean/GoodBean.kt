package com.milavel.medicine.ui.institution.bean

/**
 * A goods item or project of the merchant's own shop (user/Goods/shop_goodsList). pic may hold
 * several paths joined by "|"; release_status 1 means on the shelf; is_select is the row's
 * selection on the manage screen.
 */
data class GoodBean(
    val id: String,
    val name: String?,
    val pic: String?,
    val price: String?,
    val stocks: String?,
    val sales_volume: String?,
    val release_status: Int,
    var is_select: Int = 0
)
