package com.milavel.medicine.ui.msg.viewmodel

import com.milavel.base.basic.BaseListViewModel
import com.milavel.base.bean.ErrorBean
import com.milavel.base.bean.execute
import com.milavel.medicine.net.VRetrofit
import com.milavel.medicine.ui.msg.bean.FriendBean
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class FriendViewModel : BaseListViewModel<FriendBean>() {

    companion object {
        val TYPE_FOCUS = 2
    }

    override fun request(isMore: Boolean) {
        onLaunch(0) {
            val response = withContext(Dispatchers.IO) { VRetrofit.service.getFriends() }
            response.execute({
                if (isMore) {
                    moreData.value = response.data
                } else {
                    refreshData.value = response.data
                    // The total count is only updated on refresh; loading more leaves it
                    // unchanged.
                    searchCount.value = response.num
                }
                // a page shorter than 20 entries means there is nothing more to load
                if (response.data.size < 20) {
                    noMoreData.value = ErrorBean(0, 0)
                }
                // The page counter advances after every successful response, including a short
                // final page, and getFriends() takes no page argument, so a later call fetches the
                // same list again.
                mPage += 1
                // The completion signal fires on every success, after any no-more-data signal.
                completeData.value = ErrorBean(0, 0)
            }, {
                onFailure(response.msg, response.code, 0)
            })
        }
    }
}
