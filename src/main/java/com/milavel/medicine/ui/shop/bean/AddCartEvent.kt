package com.milavel.medicine.ui.shop.bean

/**
 * Asks the product detail to open its spec dialog: type 1 adds to the cart, type 2 buys now.
 */
data class AddCartEvent(
    var type: Int
)
