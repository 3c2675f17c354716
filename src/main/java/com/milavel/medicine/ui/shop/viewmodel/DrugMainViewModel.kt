/*
 * Fetches drug details, toggles collection, adds to cart and confirms direct purchases through one
 * shared service, exposing each result in its own LiveData. Each method starts a coroutine via
 * onLaunch with a request type, makes the call on the IO dispatcher, then lets execute either
 * publish the data or report msg, code and type through onFailure.
 */
package com.milavel.medicine.ui.shop.viewmodel

import androidx.lifecycle.MutableLiveData
import com.milavel.base.basic.BaseViewModel
import com.milavel.base.bean.EmptyBean
import com.milavel.base.bean.execute
import com.milavel.medicine.net.VRetrofit
import com.milavel.medicine.ui.shop.bean.CartCount
import com.milavel.medicine.ui.shop.bean.DrugDetail
import com.milavel.medicine.ui.shop.bean.OrderConfirm
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MultipartBody

class DrugMainViewModel : BaseViewModel() {
    /**
     * Request type tags passed to both onLaunch and onFailure so failures can be told apart.
     */
    companion object {
        val TYPE_DETAIL = 1
        val TYPE_COLLECT = 2
        val TYPE_ADDCART = 3
        val TYPE_DIRECT_BUY = 4
    }

    val detailData = MutableLiveData<DrugDetail>()
    val collect = MutableLiveData<EmptyBean>()
    val addCart = MutableLiveData<CartCount>()
    val buyData = MutableLiveData<OrderConfirm>()

    fun getDetail(id: String) {
        onLaunch(TYPE_DETAIL) {
            val call = withContext(Dispatchers.IO) { VRetrofit.service.getShopDetail(id) }
            // The LiveData value is assigned rather than posted, so this relies on the coroutine
            // resuming on the main thread after withContext returns.
            execute(call, { detailData.value = call.data },
                { onFailure(call.msg, call.code, TYPE_DETAIL) })
        }
    }

    fun collect(id: String, type: String) {
        onLaunch(TYPE_COLLECT) {
            val call = withContext(Dispatchers.IO) { VRetrofit.service.collect(id, type) }
            execute(call, { collect.value = call.data },
                { onFailure(call.msg, call.code, TYPE_COLLECT) })
        }
    }

    fun addCart(id: String, num: String, shareId: String) {
        onLaunch(TYPE_ADDCART) {
            val call = withContext(Dispatchers.IO) { VRetrofit.service.addCart(id, num, shareId) }
            execute(call, { addCart.value = call.data },
                { onFailure(call.msg, call.code, TYPE_ADDCART) })
        }
    }

    /**
     * The multipart body is passed through unchanged; nothing here builds or checks its parts.
     */
    fun directBuy(file: MultipartBody) {
        onLaunch(TYPE_DIRECT_BUY) {
            val call = withContext(Dispatchers.IO) { VRetrofit.service.confirmOrder(file) }
            execute(call, { buyData.value = call.data },
                { onFailure(call.msg, call.code, TYPE_DIRECT_BUY) })
        }
    }
}
