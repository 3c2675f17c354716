/*
 * Sends a multipart body to a network call that creates a group or one that invites to it, running
 * each on the IO dispatcher and storing the result's data in a matching LiveData, tagged by type
 * code.
 */
package com.milavel.medicine.ui.msg.viewmodel

import androidx.lifecycle.MutableLiveData
import com.milavel.base.basic.BaseViewModel
import com.milavel.base.bean.EmptyBean
import com.milavel.base.bean.execute
import com.milavel.medicine.net.VRetrofit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MultipartBody

class GroupEditViewModel: BaseViewModel() {

    companion object {
        /**
         * The type codes are passed to onLaunch and onFailure so each request's state and failure
         * can be told apart.
         */
        const val TYPE_COMMIT = 1
        const val TYPE_ADD = 2
    }

    val commitData: MutableLiveData<EmptyBean> = MutableLiveData()
    fun commit(file: MultipartBody) {
        onLaunch(TYPE_COMMIT) {
            val result = withContext(Dispatchers.IO) { VRetrofit.service.createGroup(file) }
            // Assigning value directly, not via postValue, requires onLaunch's context to be the
            // main thread.
            result.execute({ commitData.value = result.data }, { onFailure(result.msg, result.code, TYPE_COMMIT) })
        }
    }

    val addData: MutableLiveData<EmptyBean> = MutableLiveData()
    fun add(file: MultipartBody) {
        onLaunch(TYPE_ADD) {
            val result = withContext(Dispatchers.IO) { VRetrofit.service.inviteGroup(file) }
            result.execute({ addData.value = result.data }, { onFailure(result.msg, result.code, TYPE_ADD) })
        }
    }
}
