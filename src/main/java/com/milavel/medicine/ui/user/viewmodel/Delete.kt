package com.milavel.medicine.ui.user.viewmodel

import com.milavel.base.bean.execute
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Runs the delete request off the main thread, then branches on the response's result once back in
 * the caller's context.
 */
suspend fun ApplyDetailViewModel.delete(code: String) {
    val response = withContext(Dispatchers.IO) {
        deleteRequest(code)
    }
    response.execute({
        deleteSuccess(response)
    }, {
        deleteFailure(response)
    })
}
