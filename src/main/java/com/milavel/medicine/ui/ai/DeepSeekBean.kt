/*
 * Holds one doctor's profile: name, photos, qualifications, specialty, work age and hospital
 * contact details, all strings except a picture list.
 */
package com.milavel.medicine.ui.ai

data class DeepSeekBean(
    var beauty_title: String,
    var doctor_pic: List<String>,
    var door_photos: String,
    var hospital_address: String,
    var hospital_name: String,
    var hospital_phone: String,
    var id: String,
    var pic: String,
    var professional_code: String,
    var school: String,
    var speciality: String,
    var username: String,
    var work_age: String,
)
