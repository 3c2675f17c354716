package com.milavel.medicine.ui.user.viewmodel

import com.milavel.base.bean.execute
import com.milavel.medicine.net.VRetrofit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun ApplyDetailViewModel.refund(orderSn: String) {
    val response = withContext(Dispatchers.IO) {
        VRetrofit.service.applyRefund(orderSn)
    }
    // Runs after withContext returns, so refundData is set on the caller's context, not the IO
    // thread.
    response.execute(success = {
        refundData.value = response.data
    }, failed = {
        onFailure(response.msg, response.code, 8)
    })
}
