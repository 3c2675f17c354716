/*
 * Loads pages of the user's sales, filtered by a status string, into the refresh or append
 * LiveData of BaseListViewModel. mPage advances only after a successful page, so a failed request
 * asks for the same page again.
 */
package com.milavel.medicine.ui.user.viewmodel

import com.milavel.base.basic.BaseListViewModel
import com.milavel.base.bean.ErrorBean
import com.milavel.base.bean.execute
import com.milavel.medicine.net.VRetrofit
import com.milavel.medicine.ui.user.bean.MySale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class SaleListViewModel : BaseListViewModel<MySale>() {
    /**
     * Empty until setStatus is called, and sent as is with every page request.
     */
    private var mStatus = ""
    fun setStatus(status: String) {
        mStatus = status
    }

    override fun request(isMore: Boolean) {
        onLaunch(0) {
            val response = withContext(Dispatchers.IO) { VRetrofit.service.getMySales(mPage, mStatus) }
            response.execute(successBlock = {
                if (isMore) {
                    moreData.value = response.data
                } else {
                    refreshData.value = response.data
                    // Only a refresh updates searchCount, so appended pages leave the total
                    // unchanged.
                    searchCount.value = response.num
                }
                // a page with fewer than 20 items is the last one
                if (response.data.size < 20) {
                    noMoreData.value = ErrorBean(0, 0)
                }
                mPage++
                completeData.value = ErrorBean(0, 0)
            }, errorBlock = {
                onFailure(response.msg, response.code, 0)
            })
        }
    }
}
