/*
 * Runs a paged search and publishes the results through the list LiveData inherited from
 * BaseListViewModel, plus a result count and doctor info. setQuery stores the term and then calls
 * onRefreshing. request sends the term and the current page as a multipart form to the search
 * endpoint on the IO dispatcher. It then routes the items to refresh or more data depending on
 * isMore.
 */
package com.milavel.medicine.ui.search.viewmodel

import androidx.lifecycle.MutableLiveData
import com.milavel.base.basic.BaseListViewModel
import com.milavel.base.bean.DataInfo
import com.milavel.base.bean.ErrorBean
import com.milavel.base.bean.execute
import com.milavel.medicine.net.VRetrofit
import com.milavel.medicine.ui.subject.bean.SubjectBean
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MultipartBody

class SearchListViewModel : BaseListViewModel<SubjectBean>() {

    val countData = MutableLiveData<Int>()
    val doctorData = MutableLiveData<DataInfo>()

    /**
     * Sent as the "search" form field; it stays empty until setQuery is called.
     */
    private var mQuery :String = ""

    fun setQuery(query:String){
        mQuery = query
        onRefreshing()
    }


    override fun request(isMore: Boolean) {
        // The form is built before launching, so it holds mQuery and mPage as they were when
        // request was called.
        val builder = MultipartBody.Builder()
            .setType(MultipartBody.FORM)
            .addFormDataPart("search", mQuery)
            .addFormDataPart("page", mPage.toString())

        onLaunch(0) {
            val response = withContext(Dispatchers.IO) { VRetrofit.service.getSearchResult(builder.build()) }
            response.execute({
                if (isMore) {
                    moreData.value = response.data
                } else {
                    refreshData.value = response.data
                    // The count and doctor info are updated only on a refresh, not when appending
                    // more items.
                    countData.value = response.num
                    doctorData.value = response.docInfo
                }
                // a page shorter than 20 items means there are no further results
                if (response.data.size < 20) {
                    noMoreData.value = ErrorBean(0, 0)
                }
                // The page advances only after a successful response; a failure leaves mPage
                // unchanged.
                mPage++

                completeData.value = ErrorBean(0, 0)
            }, {
                // The failure branch passes the server's message and code to onFailure.
                onFailure(response.msg, response.code, 0)
            })
        }
    }
}
