/*
 * Carries a single doctor_id, and equality and copy depend only on it.
 */
package com.milavel.medicine.ui.doctor.bean

data class DoctorEnterBean(
    var doctor_id: String
)
