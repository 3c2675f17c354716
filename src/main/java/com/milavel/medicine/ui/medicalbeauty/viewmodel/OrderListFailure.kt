package com.milavel.medicine.ui.medicalbeauty.viewmodel

import com.milavel.base.bean.ApiResponse
import com.milavel.medicine.ui.medicalbeauty.bean.BeautyOrderItem

/**
 * Forwards the server message and code to onFailure, always with 0.
 */
internal fun BeautyOrderViewModel.orderListFailure(result: ApiResponse<List<BeautyOrderItem>>) {
    onFailure(result.msg, result.code, 0)
}
