package com.milavel.medicine.ui.healthy.bean

/**
 * @Description  医学关键词
 */
data class HealthyDiseaseDetailBean(

    // bid
    var bid: Int,

    // title
    var title: String,

    // pinyin
    var pinyin: String,

    // detailUrl
    var detailUrl: String,

    // tjjg
    var tjjg: List<HealthyDiseaseInstituteBean>,
)
