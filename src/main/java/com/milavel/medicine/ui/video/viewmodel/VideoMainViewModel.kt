/*
 * Loads a paged video list, the video label list, and follows a doctor, posting each result into
 * LiveData for the UI to observe. request builds a multipart form from the current page, the
 * optional label id and search text, and the caller's identity. It then sends the result to
 * refreshData or moreData depending on isMore. setId should be called before a request for the
 * label filter to apply. TYPE_LABEL and TYPE_FOCUS tag each launch and failure, and the list
 * request uses 0.
 */
package com.milavel.medicine.ui.video.viewmodel

import android.text.TextUtils
import androidx.lifecycle.MutableLiveData
import com.milavel.base.basic.BaseListViewModel
import com.milavel.base.bean.ErrorBean
import com.milavel.base.bean.EmptyBean
import com.milavel.base.bean.execute
import com.milavel.base.config.AccountHelper
import com.milavel.base.utils.TDevice
import com.milavel.medicine.net.VRetrofit
import com.milavel.medicine.ui.qa.bean.QALabel
import com.milavel.medicine.ui.video.bean.VideoBean
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MultipartBody

class VideoMainViewModel : BaseListViewModel<VideoBean>() {
    companion object {
        const val TYPE_LABEL = 1
        const val TYPE_FOCUS = 2
    }

    val labelData = MutableLiveData<List<QALabel>>()
    val focus = MutableLiveData<EmptyBean>()
    private var mId = ""
    private var mQuery: String? = null
    val videoData = MutableLiveData<VideoBean>()

    fun setId(id: String) {
        mId = id
    }

    fun setQuery(query: String) {
        mQuery = query
        onRefreshing()
    }

    fun getLabels() {
        onLaunch(TYPE_LABEL) {
            val response = withContext(Dispatchers.IO) { VRetrofit.service.getVideoLabels() }
            response.execute({
                labelData.value = response.data
            }) {
                onFailure(response.msg, response.code, TYPE_LABEL)
            }
        }
    }

    /**
     * After a successful follow, bean is given pos and reposted through videoData so the row at
     * that position can be redrawn. focus carries the server's own payload.
     */
    fun focus(bean: VideoBean, pos: Int) {
        onLaunch(TYPE_FOCUS) {
            val response =
                withContext(Dispatchers.IO) { VRetrofit.service.focusDoctor(bean.docInfo.id) }
            response.execute({
                focus.value = response.data
                bean.position_num = pos
                videoData.value = bean
            }) {
                onFailure(response.msg, response.code, TYPE_FOCUS)
            }
        }
    }

    override fun request(isMore: Boolean) {
        val builder =
            MultipartBody.Builder().setType(MultipartBody.FORM).addFormDataPart("page", "$mPage")
        // mId starts empty, so until setId is given a non-empty id no labelsId is sent and the
        // list is unfiltered.
        if (!TextUtils.isEmpty(mId)) {
            builder.addFormDataPart("labelsId", mId)
        }
        // Logged-in users are identified as type 1 with their user id, others as type 2 with a
        // device identifier.
        if (AccountHelper.isLogin()) {
            builder.addFormDataPart("type", 1.toString())
            builder.addFormDataPart("code", AccountHelper.getUserId())
        } else {
            builder.addFormDataPart("type", 2.toString())
            builder.addFormDataPart("code", TDevice.getUUIDPhone())
        }
        // mQuery is null until setQuery runs, so no search field is sent before then. An empty
        // string, once set, is still sent.
        mQuery?.also {
            builder.addFormDataPart("search", it)
        }
        onLaunch(0) {
            val response =
                withContext(Dispatchers.IO) { VRetrofit.service.getVideos(builder.build()) }
            response.execute({
                // searchCount is set only on a refresh, not when a page is appended.
                if (isMore) {
                    moreData.value = response.data
                } else {
                    refreshData.value = response.data
                    searchCount.value = response.num
                }
                // A page of fewer than 20 items, e.g. 12, signals the end of the list, while
                // exactly 20 leaves paging open. mPage advances only on success, so a failure
                // leaves the page number unchanged.
                if (response.data.size < 20) noMoreData.value = ErrorBean(0, 0)
                ++mPage
                completeData.value = ErrorBean(0, 0)
            }) {
                onFailure(response.msg, response.code, 0)
            }
        }
    }
}
