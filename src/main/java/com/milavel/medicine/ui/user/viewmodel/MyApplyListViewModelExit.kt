package com.milavel.medicine.ui.user.viewmodel

import com.milavel.base.bean.execute
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun MyApplyListViewModel.exit(roomId: String? = "", patientId: String? = ""): Unit {
    // The request runs on the IO dispatcher so the caller's thread is not blocked.
    val result = withContext(Dispatchers.IO) {
        exitResult(roomId, patientId)
    }
    execute(result, {
        exitSuccess(result)
    }, {
        exitFailure(result)
    })
}
