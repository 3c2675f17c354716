/*
 * Immutable value holder for one sale detail record, where every field is a non-null String except
 * add_time, which is a Long.
 */
package com.milavel.medicine.ui.user.bean

/**
 * As a data class, its equality, hashCode and copy() cover all twenty fields.
 */
data class SaleDetail(
    val id: String,
    val type: String,
    val status: String,
    val add_time: Long,
    val refund_status: String,
    val refund_money: String,
    val number: String,
    val refund_type: String,
    val apply_num: String,
    val reason: String,
    val desc: String,
    val pic: String,
    val remark: String,
    val goods_name: String,
    val goods_pic: String,
    val goods_attribute_value: String,
    val num: String,
    val money: String,
    val complaint: String,
    val address: String
)
