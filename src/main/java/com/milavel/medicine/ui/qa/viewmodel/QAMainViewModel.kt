/*
 * Loads pages of question entries, optionally filtered by a search term, for either a logged-in
 * account or an anonymous device. Each request sends the page, a type flag with its matching code,
 * and the search term when one is set. It calls the QA endpoint on the IO dispatcher and publishes
 * the rows, plus the total count on refreshes, to inherited fields. setQuery stores the term and
 * then starts a refresh.
 */
package com.milavel.medicine.ui.qa.viewmodel

import com.milavel.base.basic.BaseListViewModel
import com.milavel.base.bean.ApiResponse
import com.milavel.base.bean.ErrorBean
import com.milavel.base.bean.execute
import com.milavel.base.config.AccountHelper
import com.milavel.base.utils.TDevice
import com.milavel.medicine.net.VRetrofit
import com.milavel.medicine.ui.qa.bean.QABean
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MultipartBody

class QAMainViewModel : BaseListViewModel<QABean>() {

    private var mQuery: String? = null

    /**
     * The query is stored before onRefreshing runs, so the refresh already uses the new filter.
     * Passing null drops the search field from later requests.
     */
    fun setQuery(query: String?) {
        mQuery  = query
        onRefreshing()
    }

    override fun request(isMore: Boolean) {
        val builder = MultipartBody.Builder().setType(MultipartBody.FORM)
            .addFormDataPart("page", mPage.toString())
        // A logged-in account sends type 1 with its user id as the code. Otherwise type 2 is sent
        // with the device identifier from TDevice.
        if (AccountHelper.isLogin()) {
            builder.addFormDataPart("type", "1")
            builder.addFormDataPart("code", AccountHelper.getUserId())
        } else {
            builder.addFormDataPart("type", "2")
            val uuidPhone = TDevice.getUUIDPhone()
            builder.addFormDataPart("code", uuidPhone)
        }
        // Only a null query omits the search part, so an empty string is still sent as an empty
        // search value.
        mQuery?.let {
            builder.addFormDataPart("search", it)
        }
        onLaunch(0) {
            val response: ApiResponse<List<QABean>> = withContext(Dispatchers.IO) {
                VRetrofit.service.getQAs(builder.build())
            }
            execute(response, {
                if (isMore) {
                    moreData.value = response.data
                } else {
                    refreshData.value = response.data
                    // The count is set only on a refresh, so loading more pages keeps the value
                    // from the current query's first page.
                    searchCount.value = response.num
                }
                // A page shorter than 20 items means there is nothing more to load
                if (response.data.size < 20) {
                    noMoreData.value = ErrorBean(0, 0)
                }
                // The counter advances only after the data and end-of-list flags are published, so
                // the next call asks for the following page.
                mPage++
                completeData.value = ErrorBean(0, 0)
            }) { onFailure(response.msg, response.code, 0) }
        }
    }
}
