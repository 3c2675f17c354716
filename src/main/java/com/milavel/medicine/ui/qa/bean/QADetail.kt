/*
 * Holds one question for the detail page, with text, images, an optional follow-up with its own
 * images, author and answer count, plus a member type that picks a badge.
 */
package com.milavel.medicine.ui.qa.bean

import com.milavel.base.bean.Image
import com.milavel.medicine.R

data class QADetail(
    var id: String,

    var user_id: String,//用户ID

    var content: String,//问题内容

    var pic: List<Image>,//图片

    var replenish_content: String?,//用户追问内容

    var replenish_pic: List<Image>?,//用户追问-图片

    var is_replenish: String,//是否追问

    var add_time: Long,//日期

    var labels: String,//标签

    var user_name: String,//用户名

    var user_pic: String,//用户头像

    var num: Int,//回答数

) {
    var member_type: Int? = 0//用户类型

    /**
     * Maps member_type 2, 3 or 4 to a mipmap badge; any other value, null included, gives null.
     */
    fun getMemberIcon():Int?{
        return when(member_type){
            2->R.mipmap.icon_yisheng
            3->R.mipmap.icon_shangjia
            4->R.mipmap.icon_jigou
            else->null
        }
    }
}
