package com.milavel.medicine.ui.shop.bean

/**
 * 评论实体
 */
data class CommentBean (
    // 评论id
    var id: String,
    // 评论人昵称
    var user_name: String,
    // 评论人头像
    var user_pic: String,
    // 商品id
    var goods_id: String,
    // 商品属性
    var goods_attribute_value: String,
    // 评论内容
    var content: String,
    // 评论图片
    var pic: String,
    // 是否匿名
    var is_anonymity: String,
    var is_anonymous: String,
    // 添加时间戳
    var add_time: Long
)
