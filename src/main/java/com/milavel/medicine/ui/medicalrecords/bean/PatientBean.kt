/*
 * Serializable patient profile with the same string fields as MedicalRecords, plus a select flag
 * and a nullable code.
 */
package com.milavel.medicine.ui.medicalrecords.bean

import java.io.Serializable

/**
 * A plain class, so it has no generated equals or copy; code comes after the defaulted select and
 * has no default, so a call that omits select must pass code by name.
 */
class PatientBean(
        var id: String,
        var name: String,
        var relation_type: String,
        var relation: String,
        var sex: String,
        var age: String,
        var blood_type: String,
        var height: String,
        var weight: String,
        var allergy: String,
        var note: String,
        var select: Boolean = false,
        var code:String?
) : Serializable
