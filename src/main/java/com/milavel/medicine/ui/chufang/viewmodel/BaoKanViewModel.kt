/*
 * Loads pages of ChuFang items for a pid on the IO dispatcher and publishes them through the
 * LiveData fields of BaseListViewModel.
 */
package com.milavel.medicine.ui.chufang.viewmodel

import com.milavel.base.basic.BaseListViewModel
import com.milavel.base.bean.ErrorBean
import com.milavel.base.bean.execute
import com.milavel.medicine.net.VRetrofit
import com.milavel.medicine.ui.chufang.bean.ChuFang
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class BaoKanViewModel : BaseListViewModel<ChuFang>(){

    var pid: String = "0"

    /**
     * isMore picks the LiveData: moreData for appended pages, refreshData for a fresh list.
     */
    override fun request(isMore: Boolean) {
        onLaunch(0) {
            val result = withContext(Dispatchers.IO) {
                VRetrofit.service.getChuFang(4, pid, mPage.toString())
            }
            execute(
                result, {
                    if (isMore) {
                        moreData.value = result.data
                    } else {
                        refreshData.value = result.data
                    }
                    // A page with fewer than 20 items marks the end, so 12 items sets noMoreData
                    // and exactly 20 leaves paging open.
                    if (result.data.size < 20) {
                        noMoreData.value = ErrorBean(0, 0)
                    }
                    // mPage advances only on success, so a failed call retries the same page next
                    // time.
                    mPage++
                    completeData.value = ErrorBean(0, 0)
                }, {
                    onFailure(result.msg, result.code, 0)
                }
            )
        }
    }

}
