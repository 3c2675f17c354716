/*
 * Loads recharge price options and places recharge orders over the network, posting results to
 * LiveData fields. Each call runs its request on the IO dispatcher inside onLaunch, then hands the
 * response to execute, which runs either the lambda that stores response.data or the one calling
 * onFailure with the same tag given to onLaunch.
 */
package com.milavel.medicine.ui.user.viewmodel

import androidx.lifecycle.MutableLiveData
import com.milavel.base.basic.BaseViewModel
import com.milavel.base.bean.execute
import com.milavel.base.config.AccountHelper
import com.milavel.medicine.net.VRetrofit
import com.milavel.medicine.ui.shop.bean.OrderResult
import com.milavel.medicine.ui.user.bean.RechargePriceBean
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MultipartBody

class MyRechargeViewModel : BaseViewModel() {

    val orderData = MutableLiveData<OrderResult>()
    val priceData = MutableLiveData<List<RechargePriceBean>>()

    companion object {
        // Tag given to onLaunch and onFailure for order requests, setting them apart from the
        // price request's tag 0.
        const val TYPE_ORDER = 1
    }

    fun rechargePrice() {
        onLaunch(0) {
            val response = withContext(Dispatchers.IO) {
                VRetrofit.service.rechargePrice()
            }
            execute(response, { priceData.value = response.data }, { onFailure(response.msg, response.code, 0) })
        }
    }

    fun rechargeOrder(power_id:String) {
        onLaunch(TYPE_ORDER) {
            val response = withContext(Dispatchers.IO) {
                // The form carries the chosen power_id plus the token and user id read from
                // AccountHelper at call time.
                val builder = MultipartBody.Builder().setType(MultipartBody.FORM)
                    .addFormDataPart("power_id",power_id)
                    .addFormDataPart("token", AccountHelper.getToken())
                    .addFormDataPart("uid", AccountHelper.getUserId())
                VRetrofit.service.rechargeOrder(builder.build())
            }
            execute(response, { orderData.value = response.data }, { onFailure(response.msg, response.code, TYPE_ORDER) })
        }
    }
}
