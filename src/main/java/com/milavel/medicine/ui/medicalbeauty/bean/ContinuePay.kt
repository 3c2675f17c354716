/*
 * Holds an item, pricing and order record with two payment payloads, a plain string and a nested
 * WxPay object; as data classes, both get value-based equals, hashCode and copy.
 */
package com.milavel.medicine.ui.medicalbeauty.bean

data class ContinuePay(
    var add_time: Int,
    var ali_pay: String,
    var coupon_code: String,
    var end_time: Int,
    var hospital_id: String,
    var item_id: String,
    var item_name: String,
    var item_pic: String,
    var item_price: String,
    var m_id: String,
    var num: String,
    var order_num: String,
    var pay_amount: String,
    var phone: String,
    var type: String,
    var uid: String,
    var wx_pay: WxPay
) {
    /**
     * The package field is written in backticks because package is a reserved Kotlin keyword.
     */
    data class WxPay(
        var appid: String,
        var `package`: String,
        var partnerid: String,
        var prepayid: String,
        var nonce_str: String,
        var sign: String,
        var timestamp: String
    )
}
