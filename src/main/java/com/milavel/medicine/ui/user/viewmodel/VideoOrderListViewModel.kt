/*
 * Loads video orders one page at a time and hands each page to the list fields inherited from
 * BaseListViewModel. A first load replaces refreshData and sets searchCount, while a load-more
 * appends through moreData. A short page sets noMoreData.
 */
package com.milavel.medicine.ui.user.viewmodel

import com.milavel.base.basic.BaseListViewModel
import com.milavel.base.bean.ErrorBean
import com.milavel.base.bean.execute
import com.milavel.medicine.net.VRetrofit
import com.milavel.medicine.ui.user.bean.VideoOrder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class VideoOrderListViewModel : BaseListViewModel<VideoOrder>() {
    override fun request(isMore: Boolean) {
        onLaunch(0) {
            // The network call runs on the IO dispatcher, and the result is handled back in
            // onLaunch's context.
            val result = withContext(Dispatchers.IO) {
                VRetrofit.service.getVideoOrders(mPage)
            }
            result.execute({
                if (isMore) {
                    moreData.value = result.data
                } else {
                    refreshData.value = result.data
                    searchCount.value = result.num
                }
                //判断是否还有下一页数据
                if (result.data.size < 20) {
                    // A page of 13 items counts as the last one. A full page of exactly 20 keeps
                    // paging on, so the next request may return nothing.
                    noMoreData.value = ErrorBean(0, 0)
                }
                // The page advances only on success, so after a failure the next request asks for
                // the same page again.
                mPage++
                completeData.value = ErrorBean(0, 0)
            }, {
                onFailure(result.msg, result.code, 0)
            })
        }
    }
}
