/*
 * Loads help entries one page at a time on the IO dispatcher and sends each page to the refresh or
 * load-more values of the shared list model.
 */
package com.milavel.medicine.ui.user.viewmodel

import com.milavel.base.basic.BaseListViewModel
import com.milavel.base.bean.ErrorBean
import com.milavel.base.bean.execute
import com.milavel.medicine.net.VRetrofit
import com.milavel.medicine.ui.user.bean.HelpBean

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class HelpListViewModel : BaseListViewModel<HelpBean>() {

    override fun request(isMore: Boolean) {
        onLaunch(0) {

            val response = withContext(Dispatchers.IO) { VRetrofit.service.getHelps(mPage, "2") }

            response.execute({
                if (isMore) moreData.value = response.data
                else {
                    refreshData.value = response.data
                    // The total count is set only on refresh.
                    searchCount.value = response.num
                }
                // a page shorter than 20 items is the last one
                if (response.data.size < 20) noMoreData.value = ErrorBean(0, 0)
                // The page number only advances after a successful load, so a failed request
                // retries the same page.
                mPage++
                completeData.value = ErrorBean(0, 0)
            }, {
                onFailure(response.msg, response.code, 0)
            })

        }
    }

}
