package com.milavel.medicine.ui.user.viewmodel

import com.milavel.base.bean.ApiResponse
import com.milavel.base.bean.EmptyBean
import com.milavel.medicine.net.VRetrofit

/**
 * Forwards the code unchanged to the service's deleteApply call.
 */
internal suspend fun deleteRequest(code: String): ApiResponse<EmptyBean> {
    return VRetrofit.service.deleteApply(code)
}
