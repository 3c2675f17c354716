package com.milavel.medicine.ui.shop.bean

// 订单变化事件
class OrderChangeCountEvent
