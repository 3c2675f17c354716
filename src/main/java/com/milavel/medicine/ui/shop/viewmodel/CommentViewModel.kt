/*
 * Loads paged comments for one id from the shop comment endpoint into the list state inherited
 * from BaseListViewModel. The id is set with setId before a request. Each request sends the page
 * and id as form fields, runs the call on the IO dispatcher, and then passes the list to refresh
 * or more data.
 */
package com.milavel.medicine.ui.shop.viewmodel

import com.milavel.base.basic.BaseListViewModel
import com.milavel.base.bean.ApiResponse
import com.milavel.base.bean.ErrorBean
import com.milavel.base.bean.execute
import com.milavel.medicine.net.VRetrofit
import com.milavel.medicine.ui.shop.bean.CommentBean
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MultipartBody

class  CommentViewModel : BaseListViewModel<CommentBean>() {

    private var mId: String = ""

    fun setId(id: String) {
        mId = id
    }

    override fun request(isMore: Boolean) {
        // The form is filled when request runs, so it carries the mPage and mId values of that
        // moment.
        val builder = MultipartBody.Builder().setType(MultipartBody.FORM)
            .addFormDataPart("page", "$mPage")
            .addFormDataPart("id", mId)

        onLaunch(0) {
            val response: ApiResponse<List<CommentBean>> = withContext(Dispatchers.IO) {
                VRetrofit.service.getShopComment(builder.build())
            }
            execute(response, {
                if (isMore)
                    moreData.value = response.data
                else {
                    refreshData.value = response.data
                    searchCount.value = response.num
                }
                // A page shorter than 20 items marks the end; for example, 15 results set
                // noMoreData, while exactly 20 leave it unset.
                if (response.data.size < 20)
                    noMoreData.value = ErrorBean(0, 0)
                mPage++
                completeData.value = ErrorBean(0, 0)
            }) {
                onFailure(response.msg, response.code, 0)
            }
        }

    }

}
