package com.milavel.medicine.ui.user.bean

/**
 * 申请详情
 */
class ApplyDetailEvent {
}
