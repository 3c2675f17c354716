/*
 * Holds one order's doctor, patient, money, refund, type and start/end times as mutable data-class
 * fields.
 */
package com.milavel.medicine.ui.user.bean

data class CommentDoctorEvent(
    var order_code: String,
    var doctor_name: String,
    var doctor_pic: String,
    var patient_name: String,
    var patient_relation: String,
    var money: String,
    var start_time: Long,
    var end_time: Long,
    var refund: String,
    var type: String
)
