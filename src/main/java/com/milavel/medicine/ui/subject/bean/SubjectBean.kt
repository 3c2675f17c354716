package com.milavel.medicine.ui.subject.bean

/**
 * 文章实体
 */
data class SubjectBean (
        var id:String,
        var title:String,
        var pic:String?=null,
        var type:String,
        var is_original:String?=null,
        var add_time:Long,
        var click_num:String?=null,
        var time_span:String,
        var labels:String?=null



)
