package com.milavel.medicine.ui.medicalrecords.bean

/**
 * Posted by MedicalRecordsAdapter when a patient's delete button is tapped; id is the patient's.
 */
class PatientDeleteEvent(val id: String)
