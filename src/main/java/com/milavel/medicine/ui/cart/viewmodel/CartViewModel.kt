/*
 * Loads the cart page by page and changes item quantities, running each network call on the IO
 * dispatcher and publishing results through LiveData fields. Both calls go through onLaunch with a
 * type tag, and execute sends a response either to a success block or to onFailure with that same
 * tag, so observers can tell an update failure from a list failure.
 */
package com.milavel.medicine.ui.cart.viewmodel

import androidx.lifecycle.MutableLiveData

import com.milavel.base.basic.BaseListViewModel
import com.milavel.base.bean.EmptyBean
import com.milavel.base.bean.ErrorBean
import com.milavel.base.bean.execute
import com.milavel.medicine.net.VRetrofit
import com.milavel.medicine.ui.cart.bean.CartBean

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class CartViewModel : BaseListViewModel<CartBean>(){

    val updateData = MutableLiveData<EmptyBean>()
    val clearData = MutableLiveData<EmptyBean>()

    companion object {
        // Tag passed for quantity updates; list loading uses 0.
        val TYPE_UPDATE = 1
    }

    fun updateCart(id: String, num: Int){
        onLaunch(TYPE_UPDATE) {
            val response = withContext(Dispatchers.IO){
                VRetrofit.service.updateCart(id, num)
            }
            execute(response, {
                updateData.value = response.data
            }, {
                onFailure(response.msg, response.code, TYPE_UPDATE)
            })
        }
    }


    /**
     * A refresh sets refreshData, the total count and clearData, while loading more sets only
     * moreData.
     */
    override fun request(isMore: Boolean) {
        onLaunch(0) {
            val response = withContext(Dispatchers.IO){
                VRetrofit.service.getCarts(mPage.toString())
            }
            execute(response, {
                if (isMore){
                    moreData.value = response.data
                }else{
                    refreshData.value = response.data
                    searchCount.value = response.num
                    clearData.value = EmptyBean()
                }
                // a page shorter than 20 items is the last one
                if (response.data.size < 20){
                    // A page of 12 items marks the end, but a full page of exactly 20 does not, so
                    // one more request may return an empty page.
                    noMoreData.value = ErrorBean(0, 0)
                }
                // The page advances only on success, so a failed load retries the same page
                // number.
                mPage ++
                completeData.value = ErrorBean(0, 0)
            }, {
                onFailure(response.msg, response.code, 0)
            })
        }
    }

}
