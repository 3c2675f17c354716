/*
 * Loads the user's counselor list one page at a time. Each request fetches page mPage on the IO
 * dispatcher. It then publishes the items to refreshData or moreData depending on isMore, and
 * marks the load complete.
 */
package com.milavel.medicine.ui.user.viewmodel

import com.milavel.base.basic.BaseListViewModel
import com.milavel.base.bean.ErrorBean
import com.milavel.base.bean.execute
import com.milavel.medicine.net.VRetrofit
import com.milavel.medicine.ui.user.bean.CounselorBean
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class CounselorListViewModel : BaseListViewModel<CounselorBean>() {

    override fun request(isMore: Boolean) {
        onLaunch(0) {
            val response = withContext(Dispatchers.IO) { VRetrofit.service.getMyCounselor(mPage) }
            response.execute({
                if (isMore) {
                    moreData.value = response.data
                } else {
                    refreshData.value = response.data
                    // The total count is refreshed only on a first-page load; appending a page
                    // leaves searchCount as it was.
                    searchCount.value = response.num
                }
                // A page shorter than 20 items means there is nothing more to load
                if (response.data.size < 20) noMoreData.value = ErrorBean(0, 0)
                // The page advances only inside the success block, so after a failure the next
                // request asks for the same page again.
                mPage++
                completeData.value = ErrorBean(0, 0)
            }) {
                onFailure(response.msg, response.code, 0)
            }
        }
    }
}
