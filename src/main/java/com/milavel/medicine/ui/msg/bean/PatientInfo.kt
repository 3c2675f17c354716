/*
 * Holds a patient's id, nickname and picture string as mutable fields.
 */
package com.milavel.medicine.ui.msg.bean

data class PatientInfo(var id: String, var nickname:String, var pic:String)
