/*
 * Holds one video listing with its pay, attention and timing fields and a nested DocInfo record. A
 * member_type set outside the constructor picks the badge icon.
 */
package com.milavel.medicine.ui.video.bean

import com.milavel.medicine.R

data class VideoBean(var id:String,
                     var title: String,
                     var pic: String,
                     var video_url: String,
                     var is_free: String,
                     var price:String,
                     var is_original: String,
                     var click_num: String,
                     var time_span:String,
                     var add_time:Long,
                     var doctor_name: String,
                     var doctor_pic:String,
                     var did:String,
                     var is_attenion:String,
                     var is_pay:String,
                     var docInfo: DocInfo,var position_num:Int){
    /**
     * Declared in the body, so the data class's equals, hashCode, toString and copy ignore it. The
     * default 0 yields no icon.
     */
    var member_type: Int? = 0

    data class DocInfo(
            var id:String,
            var username: String,
            var pic:String,
            var speciality:String,
            var hname: String,
            var is_attention: String)
    /**
     * Maps member_type 2, 3 or 4 to a mipmap id. Any other value, or null, returns null, so
     * callers must handle a missing icon.
     */
    fun getMemberIcon(): Int? {
        return when(member_type){
            2->R.mipmap.icon_yisheng
            3->R.mipmap.icon_shangjia
            4->R.mipmap.icon_jigou
            else->null
        }
    }

}
