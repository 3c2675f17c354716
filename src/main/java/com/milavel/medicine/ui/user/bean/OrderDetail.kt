/*
 * Holds one order's details as mutable data: its address, a list of goods lines and one shipment
 * record, with prices kept as strings and timestamps as Long values.
 */
package com.milavel.medicine.ui.user.bean

import com.milavel.medicine.ui.address.bean.AdressBean

/**
 * Every property is a non-null var with no default, so each must be given at construction; the
 * generated equals, hashCode and copy cover all of them.
 */
data class OrderDetail(
    var addressInfo: AdressBean,
    var goodsInfo: List<GoodsInfo>,
    var expressInfo: ExpressInfo,
    var orderSn: String,
    var status: String,
    var remark: String,
    var payClass: String,
    var addTime: Long,
    var time: Long,
    var orderPrice: String,
    var couponPrice: String,
    var postagePrice: String,
    var total: String,
    var business_type: String,
    var isRecipeContact:String,
    var isReportContact:String,
    var did:String,
    var refund:String,
    var refundTime:Long,
    var refundClass:String,
    var payTime: Long,
    var deliveryTime: Long,
    var getTime: Long,
    var type: String,
    var agents_num: String,
    var distribution: String
) {
    /**
     * Shipment details, each kept as a string, including its time.
     */
    data class ExpressInfo(
        var company: String,
        var code: String,
        var exp_context: String,
        var time: String
    )

    /**
     * One goods line of the order; price and count are strings, not numbers.
     */
    data class GoodsInfo(
        var goods_id: String,
        var goods_name: String,
        var goods_pic: String,
        var goods_attribute_value: String,
        var price: String,
        var num: String,
        var after_sale: String,
        var is_comment: String,
        var after_sale_number: String,
        var oid: String
    )
}
