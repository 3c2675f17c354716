/*
 * Loads a paged schedule list for one doctor id and submits a multipart application, running each
 * network call on the IO dispatcher and publishing results through LiveData. setId must come
 * before request, because the notNull delegate throws if mId is read unset. Both calls go through
 * onLaunch and execute, and failures reach onFailure tagged with their request type.
 */
package com.milavel.medicine.ui.doctor.viewmodel

import androidx.lifecycle.MutableLiveData
import com.milavel.base.basic.BaseListViewModel
import com.milavel.base.bean.ErrorBean
import com.milavel.base.bean.execute
import com.milavel.medicine.net.VRetrofit
import com.milavel.medicine.ui.doctor.bean.OrderCode
import com.milavel.medicine.ui.doctor.bean.ScheduleBean
import kotlin.properties.Delegates
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MultipartBody

class ScheduleViewModel : BaseListViewModel<ScheduleBean>() {

    companion object {
        /**
         * Tags apply calls, while list requests use 0.
         */
        val TYPE_APPLY = 1
    }

    val applyData= MutableLiveData<OrderCode>()
    private var mId: String by Delegates.notNull()

    fun setId(id: String) {
        mId = id
    }

    fun apply(file: MultipartBody) {
        onLaunch(TYPE_APPLY) {
            val response = withContext(Dispatchers.IO) { VRetrofit.service.applyDoctor(file) }
            response.execute({ applyData.value = response.data }) {
                onFailure(response.msg, response.code, TYPE_APPLY)
            }
        }
    }

    override fun request(isMore: Boolean) {
        // The form holds mPage as it is now, before the increment on success.
        val multipartBuilder: MultipartBody.Builder = MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("page", mPage.toString())
                .addFormDataPart("did", mId)

        onLaunch(0) {
            val response = withContext(Dispatchers.IO) { VRetrofit.service.getSchedulers(multipartBuilder.build()) }
            response.execute({
                if (isMore) moreData.value = response.data else refreshData.value = response.data
                // A page under 20 items marks the end: 13 items sets noMoreData, while exactly 20
                // leaves loading more open.
                if (response.data.size < 20) noMoreData.value = ErrorBean(0, 0)
                // The page advances only on success, so a failed request asks for the same page
                // again.
                mPage++
                completeData.value = ErrorBean(0, 0)
            }) {
                onFailure(response.msg, response.code, 0)
            }
        }
    }
}
