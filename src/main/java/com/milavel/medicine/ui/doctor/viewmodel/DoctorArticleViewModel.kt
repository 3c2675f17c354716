/*
 * Fetches doctor articles one page at a time. The current page and type are posted as a multipart
 * form on the IO dispatcher, and the returned list goes to refreshData or moreData depending on
 * isMore. Call setType before request.
 */
package com.milavel.medicine.ui.doctor.viewmodel

import com.milavel.base.basic.BaseListViewModel
import com.milavel.base.bean.ErrorBean
import com.milavel.base.bean.execute
import com.milavel.medicine.net.VRetrofit
import com.milavel.medicine.ui.doctor.bean.DoctorArticle
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MultipartBody

/**
 * 医生文章
 */
class DoctorArticleViewModel : BaseListViewModel<DoctorArticle>() {

    /**
     * Sent unchanged as the type field; it stays empty until setType runs.
     */
    private var mType = ""

    fun setType(type: String) {
        mType = type
    }

    override fun request(isMore: Boolean) {
        val params = MultipartBody.Builder().setType(MultipartBody.FORM)
            .addFormDataPart("page", "$mPage")
            .addFormDataPart("type", mType)
        onLaunch(0) {
            val response = withContext(Dispatchers.IO) {
                VRetrofit.service.getMyArticle(params.build())
            }
            response.execute({
                if (isMore) {
                    moreData.value = response.data
                } else {
                    refreshData.value = response.data
                }
                // Fewer than 20 items marks the last page; exactly 20 leaves noMoreData unset.
                if (response.data.size < 20) {
                    noMoreData.value = ErrorBean(0, 0)
                }
                // The page advances only on success, so a request after a failure asks for the
                // same page.
                mPage++
                completeData.value = ErrorBean(0, 0)
            }, {
                onFailure(response.msg, response.code, 0)
            })
        }
    }
}
