/*
 * Loads QABean items page by page for the id set through setId. setId must be called before
 * request, because reading an unset notNull delegate throws. Each request posts the current page
 * and the id as a multipart form. The result goes to refreshData or moreData, and the page then
 * advances.
 */
package com.milavel.medicine.ui.doctor.viewmodel

import com.milavel.base.basic.BaseListViewModel
import com.milavel.base.bean.ApiResponse
import com.milavel.base.bean.ErrorBean
import com.milavel.base.bean.execute
import com.milavel.medicine.net.VRetrofit
import com.milavel.medicine.ui.qa.bean.QABean
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MultipartBody
import kotlin.properties.Delegates

class DoctorQAViewModel : BaseListViewModel<QABean>() {
    private var mId: String by Delegates.notNull()

    fun setId(id: String) {
        mId = id
    }

    override fun request(isMore: Boolean) {

        // The form is built from mPage before the response arrives, so it asks for the page that
        // is current when request is called.
        val builder = MultipartBody.Builder()
            .setType(MultipartBody.FORM)
            .addFormDataPart("page", "$mPage")
            .addFormDataPart("did", mId)

        onLaunch(0) {
            val response: ApiResponse<List<QABean>> = withContext(Dispatchers.IO) {
                VRetrofit.service.getDoctorQAs(builder.build())
            }
            response.execute({
                if (isMore) {
                    moreData.value = response.data
                } else {
                    refreshData.value = response.data
                    // searchCount is set only on refresh, from the response's num field.
                    searchCount.value = response.num
                }
                // fewer than 20 items means the last page was reached
                if (response.data.size < 20) {
                    noMoreData.value = ErrorBean(0, 0)
                }
                // Runs after every successful response, refresh included; request itself never
                // resets mPage.
                mPage++
                completeData.value = ErrorBean(0, 0)
            }, {
                // mPage is not advanced on failure, so calling request again asks for the same
                // page.
                onFailure(response.msg, response.code, 0)
            })
        }
    }
}
