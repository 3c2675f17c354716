/*
 * Serializable data class bundling an address, a list of goods lines, postage details and price
 * totals, with nested goods and postage types that are serializable too, since serialization
 * reaches them.
 */
package com.milavel.medicine.ui.shop.bean

import com.milavel.medicine.ui.address.bean.AdressBean
import java.io.Serializable

data class OrderConfirm(var addressInfo: AdressBean, var goodsInfo: List<GoodsConfirm>
                        , var postageInfo: Postage, var orderPrice: Double, var postagePrice: Double
                        , var total: Double, var agents_num: String, var id: String, var type: String) : Serializable {
    /**
     * Declared outside the constructor, so equals, hashCode, toString and copy ignore it; starts
     * as an empty string.
     */
    var intoType: String? = ""

    data class GoodsConfirm(var goods_id: String, var name: String, var pic: String, var price: Double
                            , var stocks: String, var attribute_value: String, var num: Int, var is_recipe: String, var postage_id: String) : Serializable
    data class Postage(var name: String, var intro: String) : Serializable
}
