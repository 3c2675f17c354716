/*
 * Sends address add and update requests as multipart bodies and loads the province list. Each
 * network call runs on the IO dispatcher inside onLaunch, and execute then either publishes
 * response.data to the matching LiveData or reports msg and code through onFailure with a type
 * tag.
 */
package com.milavel.medicine.ui.address.viewmodel

import androidx.lifecycle.MutableLiveData
import com.milavel.base.basic.BaseViewModel
import com.milavel.base.bean.EmptyBean
import com.milavel.base.bean.execute
import com.milavel.medicine.net.VRetrofit
import com.milavel.medicine.ui.address.bean.ProvinceItem
import com.milavel.medicine.ui.cart.viewmodel.CartViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MultipartBody

class EditAddressViewModel : BaseViewModel() {

    val addData = MutableLiveData<EmptyBean>()
    val updateData = MutableLiveData<EmptyBean>()
    val addressData = MutableLiveData<List<ProvinceItem>>()

    companion object {
        val TYPE_ADD = 1
        val TYPE_UPDATE = 2
        // getAddress passes this tag to onLaunch and onFailure.
        val TYPE_ADDRESS = 3
    }

    /**
     * Uploads the body through updateAddress and publishes response.data to updateData; its launch
     * and failure carry CartViewModel.TYPE_UPDATE.
     */
    fun update(file: MultipartBody) {
        onLaunch(CartViewModel.TYPE_UPDATE) {
            val response = withContext(Dispatchers.IO) {
                VRetrofit.service.updateAddress(file)
            }
            response.execute({
                updateData.value = response.data
            }) {
                onFailure(response.msg, response.code,CartViewModel.TYPE_UPDATE)
            }
        }
    }

    /**
     * Fetches the list from getCountries and sets addressData.
     */
    fun getAddress() {
        onLaunch(TYPE_ADDRESS) {
            val response = withContext(Dispatchers.IO) {
                VRetrofit.service.getCountries()
            }
            response.execute({
                addressData.value = response.data
            }) {
                onFailure(response.msg, response.code,TYPE_ADDRESS)
            }
        }
    }

    /**
     * Follows the same flow as update, using addAddress and addData, and it also uses
     * CartViewModel.TYPE_UPDATE, so its failures report the same type as update's.
     */
    fun add(file: MultipartBody) {
        onLaunch(CartViewModel.TYPE_UPDATE) {
            val response = withContext(Dispatchers.IO) {
                VRetrofit.service.addAddress(file)
            }
            response.execute({
                addData.value = response.data
            }) {
                onFailure(response.msg, response.code,CartViewModel.TYPE_UPDATE)
            }
        }
    }
}
