package com.milavel.medicine.ui.healthy.bean

/**
 * price is a Double, so totals built from it can carry binary rounding error.
 */
data class PushGoods(
    var goods_id: String,//商品id
    var name: String,//商品name
    var pic: String,//商品pic
    var price: Double,//商品price
    var num: Int,//商品num
    var goods_attribute_value: String//商品goods_attribute_value
)
