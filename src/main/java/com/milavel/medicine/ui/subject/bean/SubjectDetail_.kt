/*
 * Holds one subject's detail as three parts: the author doctor's profile, an optional list of
 * recommended subjects, and the subject's own content, media, price and feedback counts. Access to
 * the content is decided by Data.isFree from two string flags.
 */
package com.milavel.medicine.ui.subject.bean

/**
 * Only recommend may be null, so callers must check it before listing recommendations; doctorInfo
 * and data are always present.
 */
data class SubjectDetail_(
        /**医生简介*/
        var doctorInfo: DoctorInfo,
        /**专题推荐*/
        var recommend: List<SubjectBean>?,
        /**所有详细数据*/
        var data: Data
) {

    data class DoctorInfo(var id: String,
                          var username: String?,
                          var pic: String,
                          var speciality: String?,
                          var hname: String?,
                          var is_attention: String)/*是否关注 1已关注 0未关注*/

    /**
     * Price is kept apart from the access flags, and isFree never reads it, so a nonzero price
     * alone does not block viewing.
     */
    data class Data(var id: String?,
                    var utype: String?/*身份类型*/,
                    var doctor_hospital_id: String?/*医生所属医院id*/,
                    var content: String?,
                    var title: String?,
                    var intro: String,
                    var article_pic: List<Image>,//图片
                    var video_url: String,//视频
                    var type: String?,
                    var is_free: String?,//1代表付费
                    var price: Double,
                    var is_original: String?,
                    var time_span: String,
                    var click_num: String?,
                    var source: String?,
                    var add_time: Long,
                    var labels: String,
                    var useful_num: Int,
                    var uncertain_num: Int,
                    var useless_num: Int,
                    var commentsNum: Int,//专题评论数
                    var is_collection: String?,//0否
                    var is_pay: String?,//1代表付费
                    var pic: String,
                    var detail_url: String,
                    var h5_url: String) {
        /**
         * 判断是否可以直接查看专题
         * @return true [非付费专题或已付费]
         */
        fun isFree(): Boolean {
            // The literals come first so that a null flag compares false instead of throwing. For
            // example, is_free "1" with is_pay "0" gives false, while is_free null with is_pay "1"
            // gives true.
            return "0" == is_free || "1" == is_pay
        }
    }

    /**
     * Width and height are non-null ints, so each image carries its size along with its url.
     */
    data class Image(var width: Int,
                     var height: Int,
                     var url: String)
}
