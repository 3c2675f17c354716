/*
 * Runs question-and-answer network calls on the IO dispatcher and publishes their results through
 * LiveData. Each method starts through onLaunch with a request type and waits for its Retrofit
 * call off the calling thread. execute then either posts the response data to that method's
 * LiveData or passes the server message, code and the same type to onFailure, so observers can
 * tell which request failed.
 */
package com.milavel.medicine.ui.qa.viewmodel

import androidx.lifecycle.MutableLiveData
import com.milavel.base.basic.BaseViewModel
import com.milavel.base.bean.EmptyBean
import com.milavel.base.bean.execute
import com.milavel.medicine.net.VRetrofit
import com.milavel.medicine.ui.qa.bean.QADetail
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MultipartBody

class QADetailViewModel() : BaseViewModel() {

    val success = MutableLiveData<QADetail>()
    fun getDetail(id: String) {
        // The detail request uses type 0, which is not among the companion constants, so its
        // failures are reported with 0.
        onLaunch(0) {
            val detail = withContext(Dispatchers.IO) {
                VRetrofit.service.getQADetail(id)
            }
            execute(detail, {
                success.value = detail.data
            }, {
                onFailure(detail.msg, detail.code, 0)
            })
        }
    }

    /**
     * Holds EmptyBean, so observers learn only that the append succeeded, not any returned
     * content.
     */
    val append = MutableLiveData<EmptyBean>()
    fun append(file: MultipartBody) {
        onLaunch(TYPE_APPEND_ASK) {
            val result = withContext(Dispatchers.IO) {
                VRetrofit.service.appendAsk(file)
            }
            execute(result, { append.value = result.data }, { onFailure(result.msg, result.code, TYPE_APPEND_ASK) })
        }
    }

    val best = MutableLiveData<EmptyBean>()
    fun setBest(file: MultipartBody) {
        onLaunch(TYPE_SET_BEST) {
            val result = withContext(Dispatchers.IO) {
                VRetrofit.service.setBestAnswer(file)
            }
            execute(result, { best.value = result.data }, { onFailure(result.msg, result.code, TYPE_SET_BEST) })
        }
    }

    val comment = MutableLiveData<EmptyBean>()
    fun comment(file: MultipartBody) {
        onLaunch(TYPE_COMMENT) {
            val result = withContext(Dispatchers.IO) {
                VRetrofit.service.commentDQA(file)
            }
            execute(result, { comment.value = result.data }, { onFailure(result.msg, result.code, TYPE_COMMENT) })
        }
    }

    /**
     * Types 1, 2 and 3 tag append, best-answer and comment requests in both onLaunch and
     * onFailure.
     */
    companion object {
        val TYPE_APPEND_ASK = 1
        val TYPE_SET_BEST = 2
        const val TYPE_COMMENT = 3
    }
}
