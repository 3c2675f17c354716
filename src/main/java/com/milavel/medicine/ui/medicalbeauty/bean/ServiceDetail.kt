/*
 * Holds the full record for one service, with its case list and doctors nested inside. Every class
 * here is Serializable, so the whole object graph can be serialized.
 */
package com.milavel.medicine.ui.medicalbeauty.bean

import java.io.Serializable

/**
 * Prices are kept as strings, so callers must parse them before any arithmetic.
 */
data class ServiceDetail(var after_sales: String, var appointment_time: String, var case_list: CaseList, var cost_price: String, var current_price: String,
                         var front_money: String,var detail: String,var doctor_list: List< Doctor>,var door_photos: String,var effective_time: Int,
                         var flow_path: String,var hospital_address: String,var hospital_name: String,var hospital_phone: String,var id: String,
                         var name: String,var pic: String, var remarks: String,var tips: String,var ulrH5: String
                         ):Serializable{
    /**
     * count is stored apart from list, so nothing here keeps the two equal.
     */
    data class CaseList(var count: Int,var list: List< CaseListItem>):Serializable

    data class Doctor(var id: String,var username: String,var pic: String):Serializable
}
