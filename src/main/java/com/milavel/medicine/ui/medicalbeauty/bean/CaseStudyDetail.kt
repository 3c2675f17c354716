/*
 * Groups fifteen mutable, non-null properties in a data class, so equals, hashCode, copy and
 * toString cover all of them; only pic holds a list.
 */
package com.milavel.medicine.ui.medicalbeauty.bean

data class CaseStudyDetail(
    var add_time: Int,
    var beauty_title: String,
    var current_price: String,
    var desc: String,
    var head_image: String,
    var item_id: String,
    var item_name: String,
    var item_pic: String,
    var m_id: String,
    var pic: List<String>,
    var sale: String,
    var title: String,
    var username: String,
    var video_pic: String,
    var video: String
)
