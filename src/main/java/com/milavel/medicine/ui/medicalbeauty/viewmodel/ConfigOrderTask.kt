package com.milavel.medicine.ui.medicalbeauty.viewmodel

import com.milavel.base.bean.execute
import com.milavel.medicine.net.VRetrofit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * @description 确认订单信息
 *
 */
internal suspend inline fun BeautyOrderViewModel.configOrderTask(
    id: String, phone: String, payAmount: String, mId: String, type: String
) {
    // The five arguments go to beautyApiSureOrder in this exact order. The network call runs on
    // IO, and the outcome is published from the caller's context.
    val response = withContext(Dispatchers.IO) {
        VRetrofit.service.beautyApiSureOrder(
            id, phone, payAmount, mId, type
        )
    }
    // Only success writes orderConfigResp. On failure the existing value is kept, and onFailure
    // gets the message, the code and 0.
    response.execute({
        orderConfigResp.value = response.data
    }, {
        onFailure(response.msg, response.code, 0)
    })
}
