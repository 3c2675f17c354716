/*
 * Holds one order's details as a mutable data class; because it is Serializable, a whole instance
 * can be passed through Java serialization.
 */
package com.milavel.medicine.ui.medicalbeauty.bean

import java.io.Serializable

/**
 * Every constructor property is a non-null var, so equals, hashCode, toString and copy cover all
 * of them. The time fields are Ints, while prices, amounts and refund counts are Strings and must
 * be parsed before any arithmetic.
 */
data class BeautyOrderDetail(
    var add_time: Int,
    var application_time: Int,
    var coupon_code: String,
    var door_photos: String,
    var end_time: Int,
    var hospital_address: String,
    var hospital_id: String,
    var id: String,
    var is_comment: String,
    var is_del: String,
    var item_id: String,
    var item_name: String,
    var item_pic: String,
    var item_price: String,
    var m_id: String,
    var m_name: String,
    var mr_shop: String,
    var ms_phone: String,
    var order_num: String,
    var pay_amount: String,
    var pay_time: Int,
    var pay_type: String,
    var phone: String,
    var refund: String,
    var refund_money: String,
    var refund_num: String,
    var refund_pic: String,
    var refund_reason: String,
    var refund_remarks: String,
    var refund_time: Int,
    var scan_code_time: Int,
    var state: String,
    var status: String,
    var type: String,
    var uid: String
) : Serializable
