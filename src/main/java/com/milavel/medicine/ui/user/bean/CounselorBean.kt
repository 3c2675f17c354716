package com.milavel.medicine.ui.user.bean

/**
 * Only the twelve constructor properties count in equals, hashCode, copy and toString; copy()
 * leaves hx_username null on the new instance.
 */
data class CounselorBean(
    var order_code: String,
    var start_time: Long,
    var end_time: Long,
    var status: String,
    var money: String,
    var add_time: Long,
    var doctor_id: String,
    var doctor_name: String,
    var doctor_pic: String,
    var patient_id: String,
    var patient_name: String,
    var patient_relation: String
) {
    // Kept outside the constructor, so it takes no part in copy/equals/hashCode/toString
    var hx_username: String? = null
}
