/*
 * Loads pages of SubjectBean results for a list screen and publishes them through the base class's
 * live data fields. A non-empty mQuery switches the request from the subject listing to an article
 * search. setId should be called before any refresh, because request reads mId when it builds the
 * form. setQuery stores the query and refreshes at once. Each successful page moves mPage forward.
 */
package com.milavel.medicine.ui.subject.viewmodel

import com.milavel.base.basic.BaseListViewModel
import com.milavel.base.bean.ErrorBean
import com.milavel.base.bean.execute
import com.milavel.medicine.net.VRetrofit
import com.milavel.medicine.ui.subject.bean.SubjectBean
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MultipartBody

class SubjectViewModel : BaseListViewModel<SubjectBean>() {
    var mQuery: String? = null
    private var mId = ""

    fun setId(id: String) {
        mId = id
    }

    fun setQuery(query: String) {
        mQuery = query
        // Refreshes as soon as the query changes; setId makes no such call.
        onRefreshing()
    }

    override fun request(isMore: Boolean) {
        // A null query is sent as an empty labels field. The page value is read here, before mPage
        // is incremented below.
        val mMultipartBody = MultipartBody.Builder().setType(MultipartBody.FORM)
            .addFormDataPart("id", mId).addFormDataPart("labels", mQuery ?: "")
            .addFormDataPart("page", mPage.toString())
        onLaunch(0) {
            val result = withContext(Dispatchers.IO) {
                // A non-empty query searches articles; otherwise list subjects
                if (mQuery != null && mQuery!!.isNotEmpty()) {
                    VRetrofit.service.getArticleList(mMultipartBody.build())
                } else {
                    VRetrofit.service.getSubjects(mMultipartBody.build())
                }
            }
            result.execute({
                if (isMore) {
                    moreData.value = result.data
                } else {
                    refreshData.value = result.data
                }
                // A page with fewer than 20 items is taken as the last one; for example, 12
                // results set noMoreData.
                if (result.data.size < 20) {
                    noMoreData.value = ErrorBean(0, 0)
                }
                // mPage advances only on success, so a failed request asks for the same page again
                // next time.
                mPage++
                completeData.value = ErrorBean(0, 0)
            }, {
                onFailure(result.msg, result.code, 0)
            })
        }
    }
}
