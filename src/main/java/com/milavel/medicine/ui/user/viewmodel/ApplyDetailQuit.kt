package com.milavel.medicine.ui.user.viewmodel

import com.milavel.base.bean.execute
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Suspends the caller; the request runs on the IO dispatcher and its result is handled back on the
 * caller's context.
 */
suspend fun ApplyDetailViewModel.quit(orderCode: String) {
    val response = withContext(Dispatchers.IO) {
        quitResult(orderCode)
    }
    response.execute(success = {
        quitSuccess(response)
    }, failed = {
        quitFailure(response)
    })
}
