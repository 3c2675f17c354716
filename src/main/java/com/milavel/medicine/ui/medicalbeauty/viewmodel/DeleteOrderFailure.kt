package com.milavel.medicine.ui.medicalbeauty.viewmodel

import com.milavel.base.bean.ApiResponse

/**
 * Forwards the server message and code to onFailure, always with 0.
 */
internal fun BeautyOrderViewModel.deleteOrderFailure(result: ApiResponse<Any>) {
    onFailure(result.msg, result.code, 0)
}
