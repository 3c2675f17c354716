package com.milavel.medicine.ui.user.bean

// 视频订单
data class VideoOrder(
    val video_id: String, //视频id
    val order_code: String, // 订单号
    val price: String, // 价格
    val status: String, // 状态
    val pay_class: String, // 支付类型
    val pay_time: Long, // 支付时间
    val title: String, // 视频标题
    val pic: String, // 封面图
    val time_span: String // 视频时长
)
