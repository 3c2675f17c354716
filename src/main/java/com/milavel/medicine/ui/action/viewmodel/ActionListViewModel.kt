/*
 * Fetches pages of ActionBean on the IO dispatcher and publishes them through the base class's
 * observable fields: refreshData for a first load and moreData for paging.
 */
package com.milavel.medicine.ui.action.viewmodel

import com.milavel.base.basic.BaseListViewModel
import com.milavel.base.bean.ErrorBean
import com.milavel.base.bean.execute
import com.milavel.medicine.net.VRetrofit
import com.milavel.medicine.ui.action.bean.ActionBean
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * des：活动列表VM
 */
class ActionListViewModel : BaseListViewModel<ActionBean>() {

    override fun request(isMore: Boolean) {
        onLaunch(0) {
            val response = withContext(Dispatchers.IO) {
                VRetrofit.service.getActions(mPage)
            }
            response.execute({
                if (isMore) moreData.value = response.data
                else {
                    refreshData.value = response.data
                    // The total count from num is published only on refresh, not when appending.
                    searchCount.value = response.num
                }
                // fewer than a full page of 20 means the list is exhausted
                if (response.data.size < 20) {
                    noMoreData.value = ErrorBean(0, 0)
                }
                // mPage advances only after a successful page, so a failed request leaves it
                // unchanged and a retry asks for the same page.
                ++mPage
                completeData.value = ErrorBean(0, 0)
            }) {
                onFailure(response.msg, response.code, 0)
            }
        }
    }
}
