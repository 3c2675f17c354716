/*
 * Groups one subject's detail as mutable data classes: the doctor in DoctorInfo, an optional list
 * of recommended SubjectBean items, and the article content and counters in Data.
 */
package com.milavel.medicine.ui.subject.bean

/**
 * Only recommend may be null at this level; doctorInfo and data must always be given.
 */
data class SubjectDetail(
    var doctorInfo: DoctorInfo,
    var recommend: MutableList<SubjectBean>?,
    var data: Data
) {

    data class DoctorInfo(
        var id: String,
        var username: String?,
        var pic: String,
        var speciality: String?,
        var hname: String?,
        var is_attention: String
    )


    data class Data(
        var id: String?,
        var utype: String?,
        var doctor_hospital_id: String?,
        var title: String?,
        var intro: String,
        var article_pic: MutableList<Image>,
        var video_url: String,
        var content: String,
        var pic: String,
        var type: String?,
        var is_free: String?,
        var price: String?,
        var is_original: String?,
        var time_span: String,
        var click_num: String?,
        var source: String,
        var add_time: Long,
        var labels: String,
        var useful_num: Int,
        var uncertain_num: Int,
        var useless_num: Int,
        var commentsNum: Int,
        var is_collection: String?,
        var is_pay: String?,
        var share_pic: String?,
        var h5_url: String,
        var detail_url: String
    ) {
        /**
         * Declared in the body, so it starts null and is left out of equals, hashCode, toString
         * and copy.
         */
        var laiyuan: String? = null
    }

}
