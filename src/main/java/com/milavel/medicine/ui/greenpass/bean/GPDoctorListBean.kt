/*
 * Carries one doctor listing record, with every field, even money, sort and weight, held as a
 * String.
 */
package com.milavel.medicine.ui.greenpass.bean

/**
 * Data-class equality compares all twelve fields, not just id.
 */
data class GPDoctorListBean(
        var add_time: String,
        var dep_name: String,
        var hospital_name: String,
        var id: String,
        var offline_money: String,
        var pic: String,
        var sort: String,
        var speciality: String,
        var intro: String,
        var title: String,
        var username: String,
        var weight: String)
