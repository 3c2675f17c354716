/*
 * Two callbacks, one for adding to the cart and one for buying directly.
 */
package com.milavel.medicine.ui.shop.fragment

interface Callback {
    fun addCart()
    fun directBuy()
}
