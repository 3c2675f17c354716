/*
 * Groups sixteen mutable, non-null properties in a data class; add_time and end_time are Int, and
 * every other value, including id, the prices and num, is a String.
 */
package com.milavel.medicine.ui.medicalbeauty.bean

data class CommitOrder(
    var id: String,
    var add_time: Int,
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
    var uid: String
)
