package com.milavel.medicine.ui.user.viewmodel

import com.milavel.base.bean.ApiResponse
import com.milavel.base.bean.EmptyBean
import com.milavel.medicine.net.VRetrofit

/**
 * Passes roomId and patientId to exitRoom in the same order they are received.
 */
internal suspend fun exitRequest(roomId: String, patientId: String): ApiResponse<EmptyBean> {
    return VRetrofit.service.exitRoom(roomId, patientId)
}
