package com.milavel.medicine.ui.user.bean

/**
 * 我的订单列表
 * @param order_sn 订单号
 * @param status 订单状态
 * @param goods_pic 商品图片
 * @param num 商品数量
 * @param total 订单金额
 * @param goods_name 商品名称
 * @param company 快递公司名称
 * @param code 快递公司代号
 * @param business_type 快递单类型
 * @param exp_context 快递信息
 * @param time 快递时间
 * @param is_comment 是否已经评论
 * @param isRecipeContact 是否需要联系医生进行开方
 * @param isReportContact 是否需要联系医生查看检查报告
 */
data class OrderBean(
    var order_sn: String,
    var status: String,
    var goods_pic: String,
    var num: String,
    var total: String,
    var goods_name: String,
    var company: String,
    var code: String,
    var business_type: String,
    var exp_context: String,
    var time: String,
    var is_comment: String,
    var isRecipeContact: String,
    var isReportContact: String,
    var did: String,
    var refund : String,
    var agents_num : String,
    var distribution : String
) {
    /**
     * Declared in the body rather than the constructor, so equals, hashCode, toString and copy
     * ignore it; a copy always starts at 0. It is nullable, so readers must handle null as well as
     * 0.
     */
    var type: Int? = 0
}
