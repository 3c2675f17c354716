/*
 * Loads pages of addresses and deletes an address or marks it as default, each by running the
 * service call on Dispatchers.IO inside onLaunch. Successes are posted to LiveData, and failures
 * go to onFailure with a type code.
 */
package com.milavel.medicine.ui.address.viewmodel

import androidx.lifecycle.MutableLiveData
import com.milavel.base.basic.BaseListViewModel
import com.milavel.base.bean.EmptyBean
import com.milavel.base.bean.ErrorBean
import com.milavel.base.bean.execute
import com.milavel.medicine.net.VRetrofit
import com.milavel.medicine.ui.address.bean.AdressBean
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class AddressViewModel : BaseListViewModel<AdressBean>() {

    companion object{
        /**
         * List loading also uses TYPE_DEFAULT, so its failures carry the same tag as setDefault.
         */
        val TYPE_DELETE = 1
        val TYPE_DEFAULT = 2
    }

    val deleteData = MutableLiveData<EmptyBean>()
    val defaultData = MutableLiveData<EmptyBean>()

    fun delete(id:String){
        onLaunch(TYPE_DELETE){
            val response = withContext(Dispatchers.IO){ VRetrofit.service.deleteAddress(id) }
            response.execute({
                deleteData.value = response.data
            }){
                onFailure(response.msg,response.code,TYPE_DELETE)
            }
        }
    }

    fun setDefault(id:String){
        onLaunch(TYPE_DEFAULT){
            val response = withContext(Dispatchers.IO){ VRetrofit.service.setDefaultAddress(id) }
            response.execute({
                defaultData.value = response.data
            }){
                onFailure(response.msg,response.code,TYPE_DEFAULT)
            }
        }
    }


    override fun request(isMore: Boolean) {
        onLaunch(TYPE_DEFAULT){
            val response = withContext(Dispatchers.IO){ VRetrofit.service.getAddresss(mPage) }
            response.execute({
                // isMore picks the target: moreData for a follow-up page, refreshData for a first
                // load.
                if (isMore)
                    moreData.value = response.data
                else
                    refreshData.value = response.data

                // fewer than 20 entries means the last page was reached
                if (response.data.size < 20)
                    // A page with 12 entries sets both noMoreData and completeData.
                    noMoreData.value = ErrorBean(0, 0)
                // mPage advances only on success, so a failed page is requested again with the
                // same number.
                mPage++
                completeData.value = ErrorBean(0, 0)
            }){
                onFailure(response.msg,response.code, TYPE_DEFAULT)
            }
        }

    }

}
