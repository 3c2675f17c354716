/*
 * Holds one product's detail data as plain mutable properties, with nested classes for its listed
 * properties, attribute options, per-variant stock rows and a hospital record, and no logic or
 * validation; prices, stocks and flags stay strings.
 */
package com.milavel.medicine.ui.shop.bean

/**
 * As a data class, equals, hashCode, toString and copy use only these constructor values, so the
 * four nullable body properties below are ignored by them.
 */
data class DrugDetail(

    var id: String,
    var spu_code: String,
    var name: String,
    var introduce: String,
    var pic: String,
    var video_url: String,
    var details: String,
    var original_price: String,
    var price: String,
    var stocks: String,
    var attribute_value: String,
    var good_evaluate: String,
    var is_recipe: String,
    var exemption_postage: String,
    var postage_intro: String,
    var detailUrl: String,
    var shareUrl: String,
    var isCollection: String,
    var cartNum: Int,
    var commentNum: String,
    var commentNiceNum: String,
    var goodsAttribute: List<GoodsAttribute>,
    var commentList: List<CommentBean>,
    var goodsProperty: List<Property>,
    var goodsAttributeList: List<Attribute>
) {
    /**
     * Body properties start as null and are filled in after construction.
     */
    var medical_shop: DrugBean.Shop? = null
    var goods_type_pid: String? = null
    var hospital_list: Hospital? = null
    var flag: String? = null

    data class Property(
        var id: String,
        var name: String,
        var content: String
    )

    /**
     * Each title maps to a list of values, unlike Attribute, which holds one value plus its own
     * stock string.
     */
    data class GoodsAttribute(
        var title: String,
        var value: List<String>
    )

    data class Attribute(
        var goods_id: String,
        var name: String,
        var value: String,
        var stocks: String
    )

    /**
     * Only id takes part in equals and copy; the other fields default to null.
     */
    data class Hospital(
        var id: String
    ) {
        var name: String? = null
        var abbreviation: String? = null
        var hospital_address: String? = null
        var linkman: String? = null
        var phone: String? = null
        var intro: String? = null
        var door_photos: String? = null
        var message: String? = null
    }
}
