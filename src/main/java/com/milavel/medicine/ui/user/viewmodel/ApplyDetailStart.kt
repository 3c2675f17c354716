package com.milavel.medicine.ui.user.viewmodel

import com.milavel.base.bean.execute
import com.milavel.medicine.net.VRetrofit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun ApplyDetailViewModel.start(orderCode: String) {
    val response = withContext(Dispatchers.IO) {
        VRetrofit.service.addJoin(orderCode)
    }
    // startData is set only on success; on failure it keeps its previous value and onFailure gets
    // the message and code.
    response.execute(success = {
        startData.value = response.data
    }, failed = {
        onFailure(response.msg, response.code, 5)
    })
}
