/*
 * Runs the cart's three server calls (quantity update, deletion and order confirmation), each
 * inside onLaunch tagged with its TYPE_ code. Each request runs on Dispatchers.IO, then execute
 * picks a success branch that publishes to that call's LiveData or a failure branch passing msg,
 * code and the same type to onFailure.
 */
package com.milavel.medicine.ui.cart.viewmodel

import androidx.lifecycle.MutableLiveData
import com.milavel.base.basic.BaseViewModel
import com.milavel.base.bean.EmptyBean
import com.milavel.base.bean.execute
import com.milavel.medicine.net.VRetrofit
import com.milavel.medicine.ui.cart.bean.CartBean
import com.milavel.medicine.ui.shop.bean.OrderConfirm
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MultipartBody

class CartMainViewModel: BaseViewModel(){

    val updateData = MutableLiveData<CartBean>()
    val deleteData = MutableLiveData<EmptyBean>()
    val buyData = MutableLiveData<OrderConfirm>()

    companion object {
        val TYPE_UPDATE = 1
        val TYPE_DELETE = 2
        val TYPE_ORDER = 3
    }

    fun updateCart(item: CartBean, num: Int){
        onLaunch(TYPE_UPDATE){
            val data = withContext(Dispatchers.IO){
                VRetrofit.service.updateCart(item.id, num)
            }
            execute(data,{
                // num is set only in the success branch, so a failed request leaves the caller's
                // item unchanged; that same instance is then emitted.
                item.num = num
                updateData.value = item
            },{
                onFailure(data.msg,data.code,TYPE_UPDATE)
            })
        }
    }

    fun deleteCart(ids: String){
        onLaunch(TYPE_DELETE){
            // The ids string is sent unchanged as the single form field cartIds.
            val builder =MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("cartIds", ids)
            val data = withContext(Dispatchers.IO){
                VRetrofit.service.deleteCart(builder.build())
            }
            execute(data,{
                deleteData.value = data.data
            },{
                onFailure(data.msg,data.code,TYPE_DELETE)
            })
        }
    }

    fun directBuy(file: MultipartBody, ids: String) {
        onLaunch(TYPE_ORDER){
            val data = withContext(Dispatchers.IO){
                VRetrofit.service.confirmOrder(file)
            }
            execute(data,{
                // The returned order's id is replaced with the caller's ids before observers
                // receive it.
                data.data.id = ids
                buyData.value = data.data
            },{
                onFailure(data.msg,data.code,TYPE_ORDER)
            })
        }
    }

}
