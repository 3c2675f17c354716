/*
 * Holds three mutable non-null strings; data class equality compares username, pic and doctor_id.
 */
package com.milavel.medicine.ui.msg.bean

data class DoctorChatInfo(var username: String, var pic: String,var doctor_id: String)
