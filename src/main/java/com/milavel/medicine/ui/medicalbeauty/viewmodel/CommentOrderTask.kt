package com.milavel.medicine.ui.medicalbeauty.viewmodel

import com.milavel.base.bean.execute
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MultipartBody

/**
 * @description 提交评论
 *
 */
internal suspend inline fun BeautyOrderViewModel.commentOrderTask(file: MultipartBody) {
    // The request runs on the IO dispatcher so the blocking network call stays off the caller's
    // thread, and the result is handled back on the caller's context.
    val response = withContext(Dispatchers.IO) {
        commentOrderResult(file)
    }
    response.execute(
        success = { commentOrderSuccess(response) },
        fail = {
            commentOrderFailure(response)
        })
}
