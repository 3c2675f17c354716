package com.milavel.medicine.ui.user.viewmodel

import com.milavel.base.bean.execute
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Exit performs the network call on the IO dispatcher, then sets exitData or reports failure from
 * the caller's context.
 */
suspend fun ApplyDetailViewModel.exit(roomId: String, patientId: String) {
    val response = withContext(Dispatchers.IO) {
        exitRequest(roomId, patientId)
    }
    response.execute({
        exitSuccess(response)
    }, {
        exitFailure(response)
    })
}
