/*
 * Asks the server for WeChat or Alipay payment data for a recharge and publishes each result
 * through its own LiveData for the UI to observe. Both methods make the call on the IO dispatcher
 * inside onLaunch, then let execute either store the response data or report it through onFailure.
 */
package com.milavel.medicine.ui.user.viewmodel

import androidx.lifecycle.MutableLiveData
import com.milavel.base.basic.BaseViewModel
import com.milavel.base.bean.execute
import com.milavel.medicine.net.VRetrofit
import com.milavel.medicine.ui.shop.bean.WechatResult
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MultipartBody

class MyRechargePayViewModel : BaseViewModel() {

    val wechatPayData = MutableLiveData<WechatResult>()
    val aliPayData = MutableLiveData<String>()

    fun wechatPay(file: MultipartBody) {
        onLaunch(TYPE_WECHAT_PAY) {
            val response = withContext(Dispatchers.IO) {
                VRetrofit.service.wechatPay(file)
            }
            execute(response, {
                wechatPayData.value = response.data
            }, {
                onFailure(response.msg, response.code, TYPE_WECHAT_PAY)
            })
        }
    }

    fun aliPay(file: MultipartBody) {
        onLaunch(TYPE_ALI_PAY) {
            val response = withContext(Dispatchers.IO) {
                VRetrofit.service.aliPay(file)
            }
            execute(response, {
                aliPayData.value = response.data
            }, {
                onFailure(response.msg, response.code, TYPE_ALI_PAY)
            })
        }
    }

    companion object {
        /**
         * These codes go to both onLaunch and onFailure, so a failure can be matched to the
         * payment request that caused it.
         */
        val TYPE_WECHAT_PAY = 2
        val TYPE_ALI_PAY = 3
    }

}
