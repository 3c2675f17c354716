/*
 * Holds a doctor's profile, rating and service flags, with three nullable price strings kept apart
 * in the body.
 */
package com.milavel.medicine.ui.doctor.bean

/**
 * Every constructor field is var, so changing one after the bean is stored in a hash-based set or
 * map changes its hashCode.
 */
data class DoctorBean(
    var id: String,
    var username: String,
    var pic: String,
    var hospital_name: String,
    var abbreviation: String,
    var speciality: String,
    var department_name: String,
    var monthly_card: Double,
    var isAttention: String,
    var grade: Float,
    var isCharityClinics: String,
    var isVideoInterrogation: String,
    var position_num: Int
) {
    // Optional price fields, kept out of equals/hashCode/toString/copy
    var inquiry_money: String? = null
    var prices: String? = null
    var voice_price: String? = null
}
