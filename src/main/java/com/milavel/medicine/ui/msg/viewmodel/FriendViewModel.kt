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
                // getFriends() takes no page argument, so its one answer is the whole list and
                // there is nothing more to load.
                noMoreData.value = ErrorBean(0, 0)
                // The page counter advances after every successful response.
                mPage += 1
                // The completion signal fires on every success, after any no-more-data signal.
                completeData.value = ErrorBean(0, 0)
            }, {
                onFailure(response.msg, response.code, 0)
            })
        }
    }
}
