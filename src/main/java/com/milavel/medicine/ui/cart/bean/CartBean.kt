/*
 * One cart row: type "1" makes it selectable, and price times num is its cost.
 */
package com.milavel.medicine.ui.cart.bean

data class CartBean(
    var id: String,
    var name: String,
    var pic: String,
    var price: Double,
    var goods_id: String,
    var stocks: Int,
    var attribute_value: String,
    var num:Int,
    var type: String,
    var pos: Int
)
