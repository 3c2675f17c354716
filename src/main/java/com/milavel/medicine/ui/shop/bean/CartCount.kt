/*
 * Wraps one mutable integer count in a data class, so equality compares that count.
 */
package com.milavel.medicine.ui.shop.bean

data class CartCount (
    // 购物车数量
    var num: Int
)
