/*
 * Holds an order code, a type and a money amount together.
 */
package com.milavel.medicine.ui.medicalrecords.bean

data class DoctorApplyResult(var orderCode: String, var type: String, var money: Double)
