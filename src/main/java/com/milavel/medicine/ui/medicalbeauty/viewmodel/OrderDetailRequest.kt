package com.milavel.medicine.ui.medicalbeauty.viewmodel

import com.milavel.base.bean.ApiResponse
import com.milavel.medicine.net.VRetrofit
import com.milavel.medicine.ui.medicalbeauty.bean.BeautyOrderDetail

/**
 * Suspends on the detail endpoint; callers switch to Dispatchers.IO before invoking it.
 */
internal suspend fun orderDetailRequest(orderId: String): ApiResponse<BeautyOrderDetail> {
    return VRetrofit.service.beautyApiOrderDetail(orderId)
}
