package com.milavel.medicine.ui.healthy.bean

/**
 * @Description  大夫Bean
 */
data class HealthyBean(
    // id
    var id: String,

    // username
    var username: String,

    // user图像
    var pic: String,

    // user领域
    var speciality: String,

    )
