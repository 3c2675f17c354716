/*
 * Loads offline shops one page at a time for the type the fragment sets. A refresh posts its page
 * to refreshData and a load-more posts to moreData, and each success bumps mPage.
 */
package com.milavel.medicine.ui.offline.viewmodel

import com.milavel.base.basic.BaseListViewModel
import com.milavel.base.bean.ErrorBean
import com.milavel.base.bean.execute
import com.milavel.medicine.net.VRetrofit
import com.milavel.medicine.ui.offline.bean.OfflineShop
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 说明：线下viewmodel
 */
class OfflineViewModel : BaseListViewModel<OfflineShop>() {
    var type = 1

    override fun request(isMore: Boolean) {
        onLaunch(0) {
            // The network call runs on the IO dispatcher, and its result comes back to the
            // launched coroutine.
            val result = withContext(Dispatchers.IO) {
                VRetrofit.service.getOfflines(type, mPage.toString())
            }
            execute<List<OfflineShop>>(result, {
                if (isMore) moreData.value = result.data
                else refreshData.value = result.data

                // A short page ends the list: for example, 12 items is fewer than 20, so
                // noMoreData is posted.
                if (result.data.size < 20) noMoreData.value = ErrorBean(0, 0)
                mPage++
                completeData.value = ErrorBean(0, 0)
            }) {
                // On failure, the server message and code go to onFailure, and mPage is left as it
                // was.
                onFailure(result.msg, result.code, 0)
            }
        }
    }
}
