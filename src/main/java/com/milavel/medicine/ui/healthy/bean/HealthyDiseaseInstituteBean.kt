package com.milavel.medicine.ui.healthy.bean

/**
 * Institute entry listed under HealthyDiseaseDetailBean.tjjg; id and role are numeric.
 */
data class HealthyDiseaseInstituteBean(

    // id
    var id: Int,

    // name
    var name: String,

    // door_photos
    var door_photos: String,

    // role
    var role: Int,

    // authUrl
    var authUrl: String,

    // xq_id
    var xq_id: String,
)
