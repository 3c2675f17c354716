/*
 * Holds one doctor article's text, media links, counts and author as immutable values.
 */
package com.milavel.medicine.ui.doctor.bean

import com.milavel.medicine.ui.qa.bean.QALabel

/**
 * As a data class, equals, hashCode and copy use all eleven fields, including the label list.
 */
data class DoctorArticle(
    val title: String,
    val id: String,
    val intro: String,
    val pic: String,
    val click_num: String,
    val add_time: Long,
    val count_comment: String,
    val video_url: String,
    val doctor_name: String,
    val doctor_headimg: String,
    val label: List<QALabel>
)
