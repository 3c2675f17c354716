/*
 * Holds a doctor's profile. Every primary-constructor field must be supplied and is non-null,
 * while the body fields default to null and may be set afterwards.
 */
package com.milavel.medicine.ui.doctor.bean

data class DoctorDetail(
    var id: String,
    var username: String,
    var pic: String,
    var hospital_name: String,
    var department_name: String,
    var speciality: String,
    var intro: String,
    var title: String,
    var isAttention: String,
    var grade: Float,
    var isScheduling: String,
    var service: String
) {
    /**
     * Body properties sit outside the primary constructor, so the data-class equals, hashCode,
     * toString and copy ignore them: two details differing only here compare equal.
     */
    var hospital_id: String? = null
    var process: String? = null
    var labels: String? = null
    var flag: String? = null
    var online: Int? = null
    var prices: String? = null
    var phct_description_1: String? = null
    var voice_price: String? = null
    var phone_description_2: String? = null
    var inquiry_money: String? = null
    var video_description_3: String? = null
    var offline_money: String? = null
    var offline_description_4: String? = null
    var auth_rule: String? = null
    var hx_username: String? = null
    var answer_num: String? = null
    var monthly_card: Double? = null
    var isFreeClinic: Int? = null
}
