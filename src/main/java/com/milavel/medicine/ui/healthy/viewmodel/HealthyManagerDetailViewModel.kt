/*
 * Fetches one HealthyDetail by id on the IO dispatcher and publishes it through detailData. On
 * failure it hands the result's message and code to onFailure and leaves detailData unchanged.
 */
package com.milavel.medicine.ui.healthy.viewmodel

import androidx.lifecycle.MutableLiveData
import com.milavel.base.basic.BaseViewModel
import com.milavel.base.bean.execute
import com.milavel.medicine.net.VRetrofit
import com.milavel.medicine.ui.healthy.bean.HealthyDetail
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class HealthyManagerDetailViewModel : BaseViewModel() {

    val detailData = MutableLiveData<HealthyDetail>()

    fun getDetail(id:String) {
        onLaunch(0) {
            val result = withContext(Dispatchers.IO) {
                VRetrofit.service.getHealthDetail(id)
            }
            result.execute({
                detailData.value = result.data
            }, {
                onFailure(result.msg, result.code, 0)
            })
        }
    }

}
