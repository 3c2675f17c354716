/*
 * Sends order requests as multipart bodies and publishes the replies. commit and refresh each run
 * through onLaunch and call the service on the IO dispatcher. Each then sets its own LiveData or
 * passes the message and code to onFailure, using the same type tag it gave onLaunch.
 */
package com.milavel.medicine.ui.shop.fragment

import androidx.lifecycle.MutableLiveData
import com.milavel.base.basic.BaseViewModel
import com.milavel.base.bean.execute
import com.milavel.medicine.net.VRetrofit
import com.milavel.medicine.ui.shop.bean.OrderConfirm
import com.milavel.medicine.ui.shop.bean.OrderResult
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MultipartBody

class ConfirmOrderViewModel : BaseViewModel() {
    companion object {
        /**
         * Type tag for refresh requests. commit uses 0, so the failures of the two calls can be
         * told apart.
         */
        const val TYPE_REFRESH = 2
    }

    var commitData = MutableLiveData<OrderResult>()
    val buyData = MutableLiveData<OrderConfirm>()


    fun commit(file: MultipartBody) {
        onLaunch(0) {
            val baseResponse = withContext(Dispatchers.IO) {
                VRetrofit.service.commitOrder(file)
            }

            // The LiveData is set only after withContext returns, so only the service call runs on
            // IO.
            baseResponse.execute({
                commitData.value = baseResponse.data
            }, {
                onFailure(baseResponse.msg, baseResponse.code, 0)
            })
        }
    }

    fun refresh(file: MultipartBody) {
        onLaunch(TYPE_REFRESH) {
            val baseResponse = withContext(Dispatchers.IO) {
                VRetrofit.service.confirmOrder(file)
            }

            baseResponse.execute({
                buyData.value = baseResponse.data
            }, {
                onFailure(baseResponse.msg, baseResponse.code, TYPE_REFRESH)
            })
        }
    }
}
