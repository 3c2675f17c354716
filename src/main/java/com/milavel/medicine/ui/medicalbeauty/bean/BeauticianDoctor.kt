/*
 * Holds a short beautician summary in six required, mutable String properties, compared by value.
 */
package com.milavel.medicine.ui.medicalbeauty.bean

data class BeauticianDoctor(
        var beauty_title: String,
        var id: String,
        var pic: String,
        var speciality: String,
        var username: String,
        var work_age: String
)
