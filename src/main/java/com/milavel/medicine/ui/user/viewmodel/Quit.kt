package com.milavel.medicine.ui.user.viewmodel

import com.milavel.base.bean.execute
import com.milavel.medicine.net.VRetrofit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun MyApplyListViewModel.quit(orderCode: String) {
    // The network call runs on IO, then the result is handled back in the caller's context.
    val result = withContext(Dispatchers.IO) {
        VRetrofit.service.quitJoin(orderCode)
    }
    execute(result, {
        quitData.value = result.data
    }, {
        // TYPE_QUIT lets observers tell a failed quit apart from a failed list load.
        onFailure(result.msg, result.code, MyApplyListViewModel.TYPE_QUIT)
    })
}
