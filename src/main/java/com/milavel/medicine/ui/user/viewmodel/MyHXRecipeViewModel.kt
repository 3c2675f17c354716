/*
 * Asks the server to confirm a direct purchase: directBuy posts a form to confirmOrder off the
 * main thread, then either publishes the returned OrderConfirm in buyData or reports the error
 * through onFailure.
 */
package com.milavel.medicine.ui.user.viewmodel

import androidx.lifecycle.MutableLiveData
import com.milavel.base.basic.BaseViewModel
import com.milavel.base.bean.execute
import com.milavel.medicine.net.VRetrofit
import com.milavel.medicine.ui.shop.bean.OrderConfirm
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MultipartBody

class MyHXRecipeViewModel : BaseViewModel() {

    var buyData = MutableLiveData<OrderConfirm>()

    fun directBuy(typeId: String){
        val body = MultipartBody.Builder()
            .setType(MultipartBody.FORM)
            .addFormDataPart("type","3")
            .addFormDataPart("typeId",typeId)
        onLaunch(0) {
                val result = withContext(Dispatchers.IO){
                    // withContext returns to the launching coroutine's context afterwards, and
                    // buyData.value is assigned there.
                    VRetrofit.service.confirmOrder(body.build()) }
                result.execute(
                    {
                        buyData.value = result.data
                    },
                    {
                        onFailure(result.msg, result.code, 0)
                    }
                )
        }
    }
}
