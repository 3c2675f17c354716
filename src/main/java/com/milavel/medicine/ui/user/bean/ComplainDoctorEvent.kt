/*
 * Holds one order's code, doctor details, money and type as mutable fields.
 */
package com.milavel.medicine.ui.user.bean

data class ComplainDoctorEvent(
    var order_code: String,
    var doctor_name: String,
    var doctor_pic: String,
    var money: String,
    var type: String
)
