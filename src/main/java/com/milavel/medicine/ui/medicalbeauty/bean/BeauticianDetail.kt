/*
 * Holds a beautician's profile, hospital contact details and a ServiceItem list in mutable,
 * non-null properties.
 */
package com.milavel.medicine.ui.medicalbeauty.bean

/**
 * As a data class, its equality, hashCode and copy cover all fourteen properties, and each one
 * must be given at construction.
 */
data class BeauticianDetail(
        var beauty_title:String,
        var doctor_pic: List<String>,
        var door_photos: String,
        var hospital_address: String,
        var hospital_name: String,
        var hospital_phone: String,
        var id: String,
        var items: List<ServiceItem>,
        var pic: String,
        var professional_code: String,
        var school: String,
        var speciality: String,
        var username: String,
        var work_age: String
)
