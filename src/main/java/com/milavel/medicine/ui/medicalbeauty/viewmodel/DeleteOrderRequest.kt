package com.milavel.medicine.ui.medicalbeauty.viewmodel

import com.milavel.base.bean.ApiResponse
import com.milavel.medicine.net.VRetrofit

/**
 * Suspends on the service call; callers move it off the main thread.
 */
internal suspend fun deleteOrderRequest(id: String): ApiResponse<Any> {
    return VRetrofit.service.beautyApiDeleteOrder(id)
}
