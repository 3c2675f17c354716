/*
 * Fetches one sale's detail by its number on the IO dispatcher and publishes it to detailData; on
 * an error response, its message and code go to onFailure instead.
 */
package com.milavel.medicine.ui.user.viewmodel

import androidx.lifecycle.MutableLiveData
import com.milavel.base.basic.BaseViewModel
import com.milavel.base.bean.execute
import com.milavel.medicine.net.VRetrofit
import com.milavel.medicine.ui.user.bean.SaleDetail
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class SaleDetailViewModel : BaseViewModel() {
    /**
     * Holds the last loaded detail and is left unchanged when a request fails.
     */
    val detailData = MutableLiveData<SaleDetail>()
    fun getDetail(number: String) {
        onLaunch(0) {
            val response = withContext(Dispatchers.IO) { VRetrofit.service.getSaleDetail(number) }
            response.execute(successBlock = {
                detailData.value = response.data
            }, errorBlock = {
                onFailure(response.msg, response.code, 0)
            })
        }
    }
}
