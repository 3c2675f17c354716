/*
 * Searches doctors page by page. setQuery stores the search text and calls onRefreshing. request
 * posts the page number and the text as a multipart form on the IO dispatcher. It then routes the
 * response into the base class's refresh or more-data values.
 */
package com.milavel.medicine.ui.doctor.viewmodel

import com.milavel.base.basic.BaseListViewModel
import com.milavel.base.bean.ErrorBean
import com.milavel.base.bean.execute
import com.milavel.medicine.net.VRetrofit
import com.milavel.medicine.ui.doctor.bean.DoctorBean
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MultipartBody

class DoctorSearchViewModel : BaseListViewModel<DoctorBean>() {

    private var mQuery = ""

    fun setQuery(query: String) {
        mQuery = query
        onRefreshing()
    }

    override fun request(isMore: Boolean) {
        // The form reads mPage before the coroutine starts, so it sends the page number current at
        // call time.
        val body = MultipartBody.Builder()
            .setType(MultipartBody.FORM)
            .addFormDataPart("page", mPage.toString())
            .addFormDataPart("search", mQuery)
        onLaunch(0) {
            val result = withContext(Dispatchers.IO) {
                VRetrofit.service.getDoctorsSearch(body.build())
            }
            result.execute({
                if (isMore) {
                    moreData.value = result.data
                } else {
                    refreshData.value = result.data
                    // searchCount is set from num only on a fresh load, not when appending.
                    searchCount.value = result.num
                }
                // fewer than a full page means this was the last one
                if (result.data.size < 20) {
                    noMoreData.value = ErrorBean(0, 0)
                }
                // mPage advances only on success, so a failed page is sent again with the same
                // number; for example, after page 1 returns 20 rows, the next request sends page
                // 2.
                mPage++
                completeData.value = ErrorBean(0, 0)
            }, {
                onFailure(result.msg, result.code, 0)
            })
        }
    }
}
