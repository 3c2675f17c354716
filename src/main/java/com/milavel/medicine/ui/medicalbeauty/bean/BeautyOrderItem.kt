package com.milavel.medicine.ui.medicalbeauty.bean

/**
 * State holds a numeric code as text, 0 to 4 per its field note; compare against the string, not
 * an Int. Times are Long, unlike CaseListItem's Int add_time.
 */
data class BeautyOrderItem(
    var add_time: Long,//拼团时间
    var coupon_code: String,//: 预约码
    var end_time: Long,//: 最后拼团时间
    var hospital_id: String,//: 医院id
    var id: String,//: 订单id
    var is_comment: String,
    var item_id: String,
    var item_name: String,
    var item_pic: String,
    var item_price: String,
    var m_id: String,//拼课人数
    var order_num: String,//订单号
    var pay_amount: String,//应支付金额
    var phone: String,//医院电话
    var refund: String,
    var state: String,//: 0代付款1预约成功2待拼课3拼课成功4拼课失败
    var status: String,//: 赛选状态
    var uid: String
)//用户id
