/*
 * Loads the comments of one subject page by page by posting the form fields id and page to the
 * service on the IO dispatcher. On success, the list goes to refreshData for a refresh or to
 * moreData for an append, then the page counter advances and completeData is set; on failure,
 * onFailure receives the response message and code. Call setId before request, or id is sent
 * empty.
 */
package com.milavel.medicine.ui.subject.viewmodel

import com.milavel.base.basic.BaseListViewModel
import com.milavel.base.bean.ErrorBean
import com.milavel.base.bean.execute
import com.milavel.medicine.net.VRetrofit
import com.milavel.medicine.ui.subject.bean.SubjectCommentBean
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MultipartBody

class SubjectCommentViewModel : BaseListViewModel<SubjectCommentBean>() {

    private var mId = ""

    fun setId(id: String) {
        mId = id
    }

    override fun request(isMore: Boolean) {
        val builder = MultipartBody.Builder().setType(MultipartBody.FORM)
        builder.addFormDataPart("id", mId)
        builder.addFormDataPart("page", "$mPage")
        onLaunch(0) {
            val response =
                withContext(Dispatchers.IO) { VRetrofit.service.getSubjectComments(builder.build()) }
            response.execute({
                if (isMore) {
                    moreData.value = response.data
                } else {
                    refreshData.value = response.data
                }

                // a page shorter than 20 items is the last one
                if (response.data.size < 20) {
                    noMoreData.value = ErrorBean(0, 0)
                }
                // Only the success block advances the page, so a failed load requests the same
                // page again.
                mPage++
                completeData.value = ErrorBean(0, 0)
            }, {
                onFailure(response.msg, response.code, 0)
            })
        }
    }
}
