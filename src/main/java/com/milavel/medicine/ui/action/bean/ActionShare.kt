package com.milavel.medicine.ui.action.bean

/**
 * 分享内容的实体类
 */
data class ActionShare(
    val title: String,
    val pic: String,
    val intro: String,
    val url: String)
