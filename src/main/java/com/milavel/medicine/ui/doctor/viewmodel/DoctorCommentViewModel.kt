/*
 * Loads a doctor's comments page by page. The current page and doctor id go out as a multipart
 * form on the IO dispatcher, and the returned list feeds refreshData or moreData depending on
 * isMore. setId must run first, since mId starts empty.
 */
package com.milavel.medicine.ui.doctor.viewmodel

import com.milavel.base.basic.BaseListViewModel
import com.milavel.base.bean.ErrorBean
import com.milavel.base.bean.execute
import com.milavel.medicine.net.VRetrofit
import com.milavel.medicine.ui.shop.bean.CommentBean
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MultipartBody

/**
 * 查看医生评价
 */
class DoctorCommentViewModel : BaseListViewModel<CommentBean>() {

    /**
     * Posted as the did form field.
     */
    private var mId = ""

    fun setId(id: String) {
        mId = id
    }

    override fun request(isMore: Boolean) {
        // The form reads mPage now, before the coroutine runs.
        val params = MultipartBody.Builder().setType(MultipartBody.FORM)
            .addFormDataPart("page", "$mPage")
            .addFormDataPart("did", mId)
        onLaunch(0) {
            val response = withContext(Dispatchers.IO) {
                VRetrofit.service.getDoctorComments(params.build())
            }
            response.execute({
                if (isMore) {
                    moreData.value = response.data
                } else {
                    refreshData.value = response.data
                }
                // A page under 20 items signals the end; a full page of 20 keeps paging enabled.
                if (response.data.size < 20) {
                    noMoreData.value = ErrorBean(0, 0)
                }
                mPage++
                completeData.value = ErrorBean(0, 0)
            }, {
                onFailure(response.msg, response.code, 0)
            })
        }
    }
}
