/*
 * Loads a health detail record with its goods list and submits a direct-buy order, publishing
 * results through LiveData. Each call runs the request on the IO dispatcher and then sets LiveData
 * back on the launching context. Failures go to onFailure with the same tag given to onLaunch.
 */
package com.milavel.medicine.ui.healthy.viewmodel

import androidx.lifecycle.MutableLiveData
import com.milavel.base.basic.BaseViewModel
import com.milavel.base.bean.ElivationInfo
import com.milavel.base.bean.execute
import com.milavel.medicine.net.VRetrofit
import com.milavel.medicine.ui.healthy.bean.PushGoods
import com.milavel.medicine.ui.shop.bean.OrderConfirm
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MultipartBody

class MyHealthyDetailViewModel : BaseViewModel() {

    val detailData = MutableLiveData<ElivationInfo>()
    val listData = MutableLiveData<List<PushGoods>>()
    val buyData = MutableLiveData<OrderConfirm>()

    companion object {
        // Tag given to both onLaunch and onFailure, so direct-buy failures are told apart from the
        // detail load, which uses 0.
        const val TYPE_DIRECT_BUY = 4
    }

    fun getDetail(id: String) {
        onLaunch(0) {
            val resp =
                withContext(Dispatchers.IO) {
                    VRetrofit.service.getMyHealthyDetail(id)
                }
            resp.execute({
                detailData.value = resp.info
                listData.value = resp.data
            }, {
                onFailure(resp.msg, resp.code, 0)
            })
        }
    }

    fun directBuy(file: MultipartBody) {
        onLaunch(TYPE_DIRECT_BUY) {
            val resp =
                withContext(Dispatchers.IO) {
                    VRetrofit.service.confirmOrder(file)
                }
            resp.execute({
                buyData.value = resp.data
            }, {
                // A null order number is passed on as an empty string.
                onFailure(resp.orderSn ?: "", resp.msg, resp.code, TYPE_DIRECT_BUY)
            })
        }
    }
}
