package com.milavel.medicine.ui.healthy.bean

/**
 * Disease entry; type is the only numeric field, the others are strings.
 */
data class HealthyDiseaseBean(
    // 疾病id
    var id: String,

    // 疾病title
    var title: String,

    // 疾病图片
    var pic: String,

    // 疾病type
    var type: Int,

    // 疾病ext
    var ext: String,

    // 疾病pinyin
    var pinyin: String,
)
