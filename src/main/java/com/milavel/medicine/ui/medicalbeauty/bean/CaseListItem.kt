package com.milavel.medicine.ui.medicalbeauty.bean

import java.io.Serializable

/**
 * Serializable so instances can travel in an Intent or Bundle; the String list pic must stay
 * serializable too.
 */
data class CaseListItem(
    var add_time: Int,
    var case_id: String,//案例id
    var current_price: String,//现价
    var head_image: String,//医生头像
    var item_id: String,//项目id
    var item_name: String,//项目名
    var item_pic: String,//项目图
    var pic: List<String>,//图集
    var school: String,
    var title: String,//标题
    var beauty_title: String,//医生职位
    var username: String,//医生姓名
    var video: String//视频
):Serializable
