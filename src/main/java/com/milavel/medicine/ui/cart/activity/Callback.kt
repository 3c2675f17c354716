/*
 * Contract for reporting a cart item's new count, totals with an all-selected flag, and show or
 * hide requests.
 */
package com.milavel.medicine.ui.cart.activity

import com.milavel.medicine.ui.cart.bean.CartBean

interface Callback {
    fun updateCount(pos: Int, cart: CartBean, count: Int)
    fun update(isAll: Boolean, value: Double, discount: Double)
    fun show()
    fun hide()
}
