/*
 * Loads pages of health clock entries filtered by mType. The first page of a refresh goes to
 * refreshData together with the total count, and later pages go to moreData. After each success
 * mPage advances and completeData fires, and a short page also flags noMoreData.
 */
package com.milavel.medicine.ui.healthclock.viewmodel

import com.milavel.base.basic.BaseListViewModel
import com.milavel.base.bean.ErrorBean
import com.milavel.base.bean.execute
import com.milavel.medicine.net.VRetrofit
import com.milavel.medicine.ui.healthclock.bean.HealthClockListBean
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class HealthClockListViewModel : BaseListViewModel<HealthClockListBean>() {

    var mType: String = "0"
    /**
     * Setting the type starts a refresh at once, so the list reloads for the new filter.
     */
    fun setType(type: String) {
        mType = type
        onRefreshing()
    }

    override fun request(isMore: Boolean) {
        // The page is read now: read on the IO thread, a refresh could ask for the page after it.
        val page = mPage
        onLaunch(0) {
            val response =
                withContext(Dispatchers.IO) { VRetrofit.service.clockIndex(page, mType) }
            response.execute(
                {
                    if (isMore) moreData.value = response.data
                    else {
                        refreshData.value = response.data
                        searchCount.value = response.num
                    }
                    // For example, a page of 12 items is under 20 and marks the end. A full page
                    // of 20 leaves loading open, even if the next page turns out empty.
                    if (response.data.size < 20) noMoreData.value = ErrorBean(0, 0)
                    mPage++
                    completeData.value = ErrorBean(0, 0)
                },
                {
                    onFailure(response.msg, response.code, 0)
                }
            )
        }
    }

}
