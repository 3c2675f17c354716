package com.milavel.medicine.ui.user.bean

/**
 * 订单详情刷新通知
 */
class OrderDetailRefreshEvent
