/*
 * Loads pages of answers for the id given to setId. Each request builds a multipart form from the
 * current page and that id, and calls the comments endpoint on the IO dispatcher. Results go to
 * the inherited refresh or more fields, depending on isMore. The id must be set before any request
 * is made.
 */
package com.milavel.medicine.ui.qa.viewmodel

import android.text.TextUtils
import com.milavel.base.basic.BaseListViewModel
import com.milavel.base.bean.ApiResponse
import com.milavel.base.bean.ErrorBean
import com.milavel.base.bean.execute
import com.milavel.base.utils.SimpleToast
import com.milavel.medicine.net.VRetrofit
import com.milavel.medicine.ui.qa.bean.AnswerBean
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MultipartBody

class AnswerViewModel : BaseListViewModel<AnswerBean>() {

    private var mId = ""

    fun setId(id: String) {
        mId = id
    }

    override fun request(isMore: Boolean) {
        // Without an id, no request is sent and the page counter is not touched, so the list keeps
        // whatever it already shows.
        if (TextUtils.isEmpty(mId)) {
            SimpleToast.show("回答列表缺少ID")
            return
        }
        // The page value is read now, so the form carries mPage as it was before this load's
        // increment.
        val builder = MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("page", mPage.toString())
                .addFormDataPart("id", mId)

        onLaunch(0) {
            val response: ApiResponse<List<AnswerBean>> = withContext(Dispatchers.IO) { VRetrofit.service.getQAComments(builder.build()) }
            // Only the success block advances mPage. For example, a successful load of page 1
            // makes the next request ask for page 2, while the failure block leaves mPage
            // unchanged, so a retry asks for the same page again.
            execute(response, {
                if (isMore) {
                    moreData.value = response.data
                } else {
                    refreshData.value = response.data
                }
                // A page shorter than 20 items means there is nothing more to load
                if (response.data.size < 20) {
                    noMoreData.value = ErrorBean(0, 0)
                }
                mPage++
                completeData.value = ErrorBean(0, 0)
            }) { onFailure(response.msg, response.code, 0) }
        }
    }
}
