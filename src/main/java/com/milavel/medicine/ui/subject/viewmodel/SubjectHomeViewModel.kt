/*
 * Fetches a paged list of subjects for one label id, sending a type and code that identify either
 * the logged-in user or the guest device. Each request builds a multipart form with page,
 * labelsId, type and code, then runs the call on the IO dispatcher. On success, it publishes the
 * list to refreshData or moreData and sets noMoreData when fewer than 20 items return. Call setId
 * first, or labelsId is sent empty.
 */
package com.milavel.medicine.ui.subject.viewmodel

import com.milavel.base.basic.BaseListViewModel
import com.milavel.base.bean.ErrorBean
import com.milavel.base.bean.execute
import com.milavel.base.config.AccountHelper
import com.milavel.base.utils.TDevice
import com.milavel.medicine.net.VRetrofit
import com.milavel.medicine.ui.subject.bean.SubjectBean
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MultipartBody

class SubjectHomeViewModel : BaseListViewModel<SubjectBean>() {

    private var mId = ""

    fun setId(id: String) {
        mId = id
    }

    override fun request(isMore: Boolean) {
        val builder = MultipartBody.Builder().setType(MultipartBody.FORM)
        builder.addFormDataPart("page", "$mPage")
        builder.addFormDataPart("labelsId", mId)

        // logged-in users are identified by user id, guests by device id
        if (AccountHelper.isLogin()) {
            builder.addFormDataPart("type", "1")
            builder.addFormDataPart("code", AccountHelper.getUserId())
        } else {
            builder.addFormDataPart("type", "2")
            builder.addFormDataPart("code", TDevice.getUUIDPhone())
        }

        onLaunch(0) {
            val response =
                withContext(Dispatchers.IO) { VRetrofit.service.getHomeSubject(builder.build()) }

            response.execute({
                if (isMore) {
                    moreData.value = response.data
                } else {
                    refreshData.value = response.data
                    // The total count is published only on a refresh, not when a page is appended.
                    searchCount.value = response.num
                }
                if (response.data.size < 20) {
                    noMoreData.value = ErrorBean(0, 0)
                }
                // The page counter is incremented only after success, so a failed call leaves
                // mPage on the same page for the next attempt.
                mPage++
                completeData.value = ErrorBean(0, 0)
            }, {
                onFailure(response.msg, response.code, 0)
            })
        }
    }

}
