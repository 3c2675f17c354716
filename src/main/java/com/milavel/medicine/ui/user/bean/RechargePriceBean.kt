package com.milavel.medicine.ui.user.bean

import java.io.Serializable

/**
 * 充值金额
 */
class RechargePriceBean : Serializable {

    /**
     * id
     */
    var id = ""

    /**
     * 标题
     */
    var title = ""

    /**
     * 描述
     */
    var sub_title = ""

    /**
     * 金额
     */
    var money = ""

    /**
     * 赠送金额
     */
    var money2 = ""

    /**
     * 图标
     */
    var type = ""

    /**
     * 添加时间
     */
    var add_time = ""

    /**
     * logo图片
     */
    var logo_img = ""
}
