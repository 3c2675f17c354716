package com.milavel.medicine.ui.shop.bean

import java.io.Serializable

/**
 * Not Serializable itself, though nested Shop is.
 */
data class DrugBean (
    // 药品id
    var id: String,
    // 药品名称
    var name: String,
    // 药品图片
    var pic: String,
    // 药品简介
    var introduce: String,
    // 药品价格
    var price: String,
    // 药品原价
    var original_price: String,
    // 药品销量
    var sales_volume: String,
    // 商品好评率
    var good_evaluate: String
) {

    /**
     * Shop and attribute_value sit outside the constructor, so equals, hashCode, copy and toString
     * ignore them; shop starts null.
     */
    var shop: Shop? = null

    // 药品属性
    var attribute_value: String = ""

    /**
     * 商铺信息
     */
    data class Shop(
        // 商铺id
        var id: String,
        // 商铺名称
        var medical_name: String,
        // 商铺图标
        var medical_pic: String,
        // 商铺简介
        var medical_des: String
    ) : Serializable {
        // 商铺销售量
        var medical_num: String? = ""
    }
}
