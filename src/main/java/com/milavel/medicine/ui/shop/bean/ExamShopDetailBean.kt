package com.milavel.medicine.ui.shop.bean

// 诊所详情
data class ExamShopDetailBean (
    // 诊所id
    var id: String,
    // 诊所名称
    var medical_name: String,
    // 诊所图标
    var medical_pic: String,
    // 诊所简介
    var medical_des: String,
    // 诊所商品
    var goods_list: List<DrugBean>
)
