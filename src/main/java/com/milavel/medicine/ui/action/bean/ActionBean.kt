package com.milavel.medicine.ui.action.bean

import java.io.Serializable

/**
 * 活动列表的实体类
 */
data class ActionBean(
    val add_time: Long,
    val content: String,
    val end_time: Long,
    val id: String,
    val intro: String,
    val pic: String,
    val share_pic: String,
    val share_url: String,
    val show_url: String,
    val start_time: Long,
    val status: String,
    val title: String) : Serializable
