/*
 * Sends health-clock requests to the server and publishes their results through LiveData. Each
 * public method starts a coroutine through onLaunch with a request tag and runs one VRetrofit call
 * on the IO dispatcher. It then hands the result to execute, which takes a success lambda and a
 * failure lambda. On success the method stores result.data in its matching LiveData; on failure it
 * calls onFailure with the message, code and the same tag.
 */
package com.milavel.medicine.ui.healthclock.viewmodel

import androidx.lifecycle.MutableLiveData
import com.milavel.base.basic.BaseViewModel
import com.milavel.base.bean.EmptyBean
import com.milavel.base.bean.execute
import com.milavel.medicine.net.VRetrofit
import com.milavel.medicine.ui.healthclock.bean.HealthClockPreperInfo
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MultipartBody

class HealthClockAddViewModel : BaseViewModel() {
    companion object {
        /**
         * Each request passes one of these tags to both onLaunch and onFailure.
         */
        val TYPE_CLOCK_INFO = 1
        val TYPE_CLOCK_ADD = 2
    }

    val supInfo = MutableLiveData<EmptyBean>()
    val clockAdd = MutableLiveData<EmptyBean>()
    val clockInfo = MutableLiveData<HealthClockPreperInfo>()

    fun addClockInfo(body: MultipartBody) {
        onLaunch(TYPE_CLOCK_ADD) {
            // withContext suspends until the call returns, so execute always works on a finished
            // result.
            val result = withContext(Dispatchers.IO) { VRetrofit.service.clockAdd(body) }
            result.execute({
                clockAdd.value = result.data
            }, {
                onFailure(result.msg, result.code, TYPE_CLOCK_ADD)
            })
        }
    }

    fun addSupplementaryInfo(body: MultipartBody) {
        // This request uses tag 0 rather than either named constant.
        onLaunch(0) {
            val result = withContext(Dispatchers.IO) { VRetrofit.service.supplementInfo(body) }
            result.execute({
                supInfo.value = result.data
            }, {
                onFailure(result.msg, result.code, 0)
            })
        }
    }

    fun getClockInfo(type: String) {
        onLaunch(TYPE_CLOCK_INFO) {
            val result = withContext(Dispatchers.IO) { VRetrofit.service.getClockInfo(type) }
            result.execute({
                clockInfo.value = result.data
            }, {
                onFailure(result.msg, result.code, TYPE_CLOCK_INFO)
            })
        }
    }
}
