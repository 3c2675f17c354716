package com.milavel.medicine.ui.doctor.bean

/**
 * Posted when a patient (medical record) is chosen; id is the patient's id.
 */
class PatientEvent(val id: String)
