package com.milavel.medicine.ui.healthy.bean

/**
 * All fields are non-null; add_time is a Long, so it holds values beyond Int range.
 */
data class MyHealthy(
    var id: String,//报告id
    var title: String,//报告title
    var pic: String,//报告图标
    var status: String,//报告status
    var add_time: Long,//报告时间
    var doc_name: String//报告doc_name
)
