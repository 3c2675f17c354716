package com.milavel.medicine.ui.user.bean

/**
 * 售后列表
 * @param id 售后id
 * @param type 售后类型
 * @param number 编号
 * @param status 状态
 * @param add_time 添加时间
 * @param refund_status 是否同意退款
 * @param refund_money 退款金额
 * @param goods_name 商品名称
 * @param goods_pic 商品图片
 * @param num 数量
 * @param money 金额
 * @param complaint 投诉
 * @param goods_attribute_value 商品属性值
 */
data class MySale(
    val id: String,
    val type: String,
    val number: String,
    val status: String,
    val add_time: Long,
    val refund_status: String,
    val refund_money: String,
    val goods_name: String,
    val goods_pic: String,
    val num: String,
    val money: String,
    val complaint: String,
    val goods_attribute_value: String
)
