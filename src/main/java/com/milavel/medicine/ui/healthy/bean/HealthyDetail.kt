package com.milavel.medicine.ui.healthy.bean

// 用户数据
data class HealthyDetail(
    // user id
    var id: String,

    // user username
    var username: String,

    // user pic
    var pic: String,

    // user isAlert
    var isAlert: String,

    // user speciality
    var speciality: String,

    // user intro
    var intro: String,

    // user msg
    var msg: String

)
