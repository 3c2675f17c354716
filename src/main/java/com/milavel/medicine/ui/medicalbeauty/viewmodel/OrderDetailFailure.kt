package com.milavel.medicine.ui.medicalbeauty.viewmodel

import com.milavel.base.bean.ApiResponse
import com.milavel.medicine.ui.medicalbeauty.bean.BeautyOrderDetail

/**
 * Forwards the server message and code to onFailure, always with 0.
 */
internal fun BeautyOrderViewModel.orderDetailFailure(result: ApiResponse<BeautyOrderDetail>) {
    onFailure(result.msg, result.code, 0)
}
