/*
 * Loads the QA list page by page: request fetches page mPage from getMyQAs on the IO dispatcher,
 * sends it to refreshData or moreData, and advances mPage after each successful response.
 */
package com.milavel.medicine.ui.user.viewmodel

import com.milavel.base.basic.BaseListViewModel
import com.milavel.base.bean.ErrorBean
import com.milavel.base.bean.execute
import com.milavel.medicine.net.VRetrofit
import com.milavel.medicine.ui.qa.bean.QABean
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class MyQAListViewModel : BaseListViewModel<QABean>() {

    override fun request(isMore: Boolean) {
        onLaunch(0) {
            val result = withContext(Dispatchers.IO){ VRetrofit.service.getMyQAs(mPage) }
            result.execute(
                    {
                        if (isMore) {
                            moreData.value = result.data
                        } else {
                            refreshData.value = result.data
                            // Only a refresh writes result.num to searchCount, so appended pages
                            // leave the count unchanged.
                            searchCount.value = result.num
                        }
                        // A page shorter than 20 items is the last one
                        if (result.data.size < 20) noMoreData.value = ErrorBean(0, 0)
                        // mPage advances only on success, so a failed request retries the same
                        // page next time.
                        mPage++
                        completeData.value = ErrorBean(0, 0)
                    }, {
                        onFailure(result.msg, result.code, 0)
                    }
                )
        }
    }
}
