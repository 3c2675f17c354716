/*
 * Holds hospital fields, each nullable and defaulting to null, so any subset can be built.
 */
package com.milavel.medicine.ui.doctor.bean

data class HospitalDetail(
    var id: String? = null,
    var name: String? = null,
    var abbreviation: String? = null,
    var hospital_address: String? = null,
    var intro: String? = null,
    var door_photos: String? = null,
    var phone: String? = null
)
