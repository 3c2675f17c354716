/*
 * Loads the ChuFang list one page at a time. The network call runs on the IO dispatcher, and the
 * result goes to the refreshData or moreData field inherited from BaseListViewModel.
 */
package com.milavel.medicine.ui.chufang.viewmodel

import com.milavel.base.basic.BaseListViewModel
import com.milavel.base.bean.ErrorBean
import com.milavel.base.bean.execute
import com.milavel.medicine.net.VRetrofit
import com.milavel.medicine.ui.chufang.bean.ChuFang
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class ChuFangViewModel : BaseListViewModel<ChuFang>() {

    override fun request(isMore: Boolean) {
        // 将协程在主线程运行
        onLaunch(0) {
            // 调用IO线程执行网络请求
            val response = withContext(Dispatchers.IO) {
                // mPage is read here, before the increment below, so the page sent is the one
                // being loaded.
                VRetrofit.service.getChuFang(3, "", mPage.toString())
            }
            execute(response, {
                // 成功数据回调
                if (isMore) {
                    moreData.value = response.data
                } else {
                    refreshData.value = response.data
                }
                // 假设每页有20条数据
                if (response.data.size < 20) {
                    noMoreData.value = ErrorBean(0, 0)
                }
                // Only advanced on success, so a failed call requests the same page again next
                // time.
                mPage++
                completeData.value = ErrorBean(0, 0)
            }, {
                // 失败数据回调，里面可根据响应码做出其它操作
                onFailure(response.msg, response.code, 0)
            })
        }
    }
}
