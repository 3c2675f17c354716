package com.milavel.medicine.ui.medicalbeauty.viewmodel

import com.milavel.base.bean.execute
import com.milavel.medicine.net.VRetrofit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * @description 继续支付
 *
 */
internal suspend inline fun BeautyOrderViewModel.continuePayTask(id: String, orderNum: String) {
    // The order is continued by id and orderNum, with the network call made off the caller's
    // thread on IO.
    val response = withContext(Dispatchers.IO) {
        VRetrofit.service.beautyApiContinuePay(id, orderNum)
    }
    // On failure continuePayResp keeps its previous value, and onFailure reports the message and
    // code with 0.
    response.execute({
        continuePayResp.value = response.data
    }, {
        onFailure(response.msg, response.code, 0)
    })
}
