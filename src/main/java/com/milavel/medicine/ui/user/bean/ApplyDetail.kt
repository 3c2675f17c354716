/*
 * Holds one application's details as a mutable data record of order, doctor, patient, payment,
 * time and status values; four constructor fields are Long, the rest String.
 */
package com.milavel.medicine.ui.user.bean

/**
 * 申请详情
 */
data class ApplyDetail(
    var order_code: String,
    var doctor_name: String,
    var doctor_pic: String,
    var patient_id: String,
    var patient_name: String,
    var patient_relation: String,
    var money: String,
    var start_time: Long,
    var end_time: Long,
    var status: String,
    var refund: String,
    var doctor_accepts_time_id: String,
    var change_time: String,
    var add_time: Long,
    var is_prescribe: String,
    var is_comment: String,
    var recipe_id: String,
    var type: String,
    var time: Long,
    var business_type: String,
    var complaint: String,
    var source: String,
    var phone: String,
    var remark: String,
    var hos_name: String,
    var dep_name: String,
    var pay_time: String,
    var pay_type: String,
    var doctor_id: String,
    var is_refund: String
) {
    /**
     * Declared in the body, these start null, are set after construction, and are skipped by
     * equals, hashCode, toString and copy.
     */
    var hx_username: String? = null
    var hx_password: String? = null
    var add_details_code: String? = null
    var media: String? = null
}
