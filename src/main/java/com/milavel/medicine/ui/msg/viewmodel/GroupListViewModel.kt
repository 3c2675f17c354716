/*
 * Fetches one page of groups on the IO dispatcher and hands the result to execute with two blocks.
 * In the first block, a fresh load fills refreshData and searchCount, a load-more fills moreData,
 * and a short page sets noMoreData.
 */
package com.milavel.medicine.ui.msg.viewmodel

import com.milavel.base.basic.BaseListViewModel
import com.milavel.base.bean.ErrorBean
import com.milavel.base.bean.execute
import com.milavel.medicine.net.VRetrofit
import com.milavel.medicine.ui.msg.bean.GroupBean
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 群数据
 */
class GroupListViewModel:BaseListViewModel<GroupBean>() {

    override fun request(isMore: Boolean) {
        onLaunch(0) {
            val result = withContext(Dispatchers.IO){
                VRetrofit.service.getMyGroup(mPage, "2")
            }
            execute(result, {
                if (isMore) {
                    moreData.value = result.data
                } else {
                    refreshData.value = result.data
                    searchCount.value = result.num
                }
                // A page of fewer than 20 items, such as 12, is treated as the last; exactly 20
                // keeps further loading open.
                if (result.data.size < 20) {
                    noMoreData.value = ErrorBean(0, 0)
                }
                // mPage advances only inside the first block.
                mPage++
                completeData.value = ErrorBean(0, 0)
            }, {
                onFailure(result.msg, result.code, 0)
            })
        }
    }
}
