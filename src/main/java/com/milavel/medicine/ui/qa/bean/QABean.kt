package com.milavel.medicine.ui.qa.bean

import com.milavel.base.bean.Image
import com.milavel.medicine.R

/**
 *    description :问答列表
 */
data class QABean(
        //问题id
        var id: String,
        //问题内容
        var content: String,
        //问题图片
        var pic: MutableList<Image>,
        //提问时间
        var add_time: Long,
        //用户
        var user_name: String,
        //用户头像
        var user_pic: String,
        //最佳回答
        var bestContent: String,
        //回答人数
        var num: String

) {
    //用户类型  1 普通用户   2 医生  3商家（药店）  4机构
    var member_type: Int? = 0

    /**
     * Returns a badge icon for doctor (2), merchant (3) or institution (4); ordinary users (1),
     * the default 0 and null get no icon.
     */
    fun getMemberIcon(): Int? {
        return when (member_type) {
            2 -> R.mipmap.icon_yisheng
            3 -> R.mipmap.icon_shangjia
            4 -> R.mipmap.icon_jigou
            else -> null
        }
    }
}
