package com.milavel.medicine.ui.shop.bean

/**
 * The spec dialog's chosen combination: the goods id the product detail reloads.
 */
data class ShopRefreshEvent(
    var id: String
)
