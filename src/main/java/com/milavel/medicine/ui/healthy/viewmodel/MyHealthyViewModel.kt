/*
 * Loads pages of MyHealthy items for a paged list. request fetches page mPage on the IO dispatcher
 * and publishes the result to moreData or refreshData. A page with fewer than 20 items marks the
 * end of the list. On success it also advances the page and signals completion; on failure it
 * passes the response message and code to onFailure.
 */
package com.milavel.medicine.ui.healthy.viewmodel

import com.milavel.base.basic.BaseListViewModel
import com.milavel.base.bean.ErrorBean
import com.milavel.base.bean.execute
import com.milavel.medicine.net.VRetrofit
import com.milavel.medicine.ui.healthy.bean.MyHealthy
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MultipartBody

class MyHealthyViewModel : BaseListViewModel<MyHealthy>() {
    override fun request(isMore: Boolean) {
        MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("page", mPage.toString())
        onLaunch(0) {
            val response = withContext(Dispatchers.IO) {
                VRetrofit.service.getMyHealthys(mPage)
            }
            response.execute({
                // isMore only picks which LiveData receives the page; the page number sent is
                // mPage either way.
                if (isMore) {
                    moreData.value = response.data
                } else {
                    refreshData.value = response.data
                }

                // 如果返回数据小于20，就判定已经没更多数据
                if (response.data.size < 20) {
                    noMoreData.value = ErrorBean(0, 0)
                }
                //成功获取后页码+1
                mPage++
                completeData.value = ErrorBean(0, 0)
            }, {
                onFailure(response.msg, response.code, 0)
            })

        }

    }
}
