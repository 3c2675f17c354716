/*
 * Loads a subject's details and runs actions on it (focus, collect, comment, use, buy) through
 * VRetrofit.service, making each call on the IO dispatcher and publishing the result to that
 * action's own LiveData. Every method follows the same path. It calls onLaunch with a type code,
 * makes the network call, then passes execute a success lambda that sets the matching LiveData.
 * The failure lambda forwards the message, the code and that same type code to onFailure, so
 * observers can tell which request failed.
 */
package com.milavel.medicine.ui.subject.viewmodel

import androidx.lifecycle.MutableLiveData
import com.milavel.base.basic.BaseViewModel
import com.milavel.base.bean.EmptyBean
import com.milavel.base.bean.execute
import com.milavel.medicine.net.VRetrofit
import com.milavel.medicine.ui.shop.bean.OrderResult
import com.milavel.medicine.ui.subject.bean.SubjectDetail
import com.milavel.medicine.ui.subject.bean.SubjectDetail_
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MultipartBody

class SubjectDetailViewModel : BaseViewModel() {

    /**
     * Type codes passed to both onLaunch and onFailure. getDetail passes 0 instead, which matches
     * none of these.
     */
    companion object {
        val TYPE_FOCUS = 1
        val TYPE_COLLECT = 2
        val TYPE_COMMENT = 3
        val TYPE_DETAIL_ = 4
        val TYPE_USE = 5
        val TYPE_BUY = 6
    }

    val success = MutableLiveData<SubjectDetail>()
    /**
     * Filled only by getDetail_, separate from success, which getDetail fills.
     */
    val success_ = MutableLiveData<SubjectDetail_>()

    val focus = MutableLiveData<EmptyBean>()
    val collect = MutableLiveData<EmptyBean>()
    val comment = MutableLiveData<EmptyBean>()
    val use = MutableLiveData<EmptyBean>()
    /**
     * Holds the status argument of use, set only after that request succeeds, so it reflects a
     * confirmed change rather than a request still pending.
     */
    val statusData = MutableLiveData<Int>()

    /**
     * Receives the order result of buyVideo, set only by buy.
     */
    val buyData = MutableLiveData<OrderResult>()

    fun getDetail(id: String) {
        onLaunch(0) {
            val result = withContext(Dispatchers.IO) { VRetrofit.service.getSubjectDetail(id) }
            result.execute({ success.value = result.data }, { onFailure(result.msg, result.code, 0) })
        }
    }

    fun getDetail_(id: String) {
        onLaunch(TYPE_DETAIL_) {
            val result = withContext(Dispatchers.IO) { VRetrofit.service.getSubjectDetail_(id) }
            result.execute({ success_.value = result.data }, { onFailure(result.msg, result.code, TYPE_DETAIL_) })
        }
    }

    fun focus(id: String) {
        onLaunch(TYPE_FOCUS) {
            val result = withContext(Dispatchers.IO) { VRetrofit.service.focusDoctor(id) }
            result.execute({ focus.value = result.data }, { onFailure(result.msg, result.code, TYPE_FOCUS) })
        }
    }

    fun collect(id: String, type: String) {
        onLaunch(TYPE_COLLECT) {
            val result = withContext(Dispatchers.IO) { VRetrofit.service.collect(id, type) }
            result.execute({ collect.value = result.data }, { onFailure(result.msg, result.code, TYPE_COLLECT) })
        }
    }

    fun comment(file: MultipartBody) {
        onLaunch(TYPE_COMMENT) {
            val result = withContext(Dispatchers.IO) { VRetrofit.service.commentSubject(file) }
            result.execute({ comment.value = result.data }, { onFailure(result.msg, result.code, TYPE_COMMENT) })
        }
    }

    fun use(id: String, status: Int) {
        onLaunch(TYPE_USE) {
            val result = withContext(Dispatchers.IO) { VRetrofit.service.subjectUse(id, status, 2) }
            // On success, use is set before statusData, so a statusData observer can already read
            // the updated use value.
            result.execute({
                use.value = result.data
                statusData.value = status
            }, { onFailure(result.msg, result.code, TYPE_USE) })
        }
    }

    fun buy(id: String) {
        onLaunch(TYPE_BUY) {
            val result = withContext(Dispatchers.IO) { VRetrofit.service.buyVideo(id) }
            result.execute({ buyData.value = result.data }, { onFailure(result.msg, result.code, TYPE_BUY) })
        }
    }

}
