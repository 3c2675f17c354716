/*
 * Loads withdrawal info by id and submits a multipart withdrawal form; each call runs its network
 * request on the IO dispatcher, then either publishes the response data to its LiveData or reports
 * msg and code. TYPE_INFO and TYPE_COMMIT tag each launch and its failure with the request it
 * belongs to.
 */
package com.milavel.medicine.ui.action.viewmodel

import androidx.lifecycle.MutableLiveData
import com.milavel.base.basic.BaseViewModel
import com.milavel.base.bean.EmptyBean
import com.milavel.base.bean.execute
import com.milavel.medicine.net.VRetrofit
import com.milavel.medicine.ui.action.bean.WithdrawInfo
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MultipartBody

class WithdrawViewModel : BaseViewModel() {

    companion object {
        const val TYPE_INFO = 1
        const val TYPE_COMMIT = 2
    }

    val infoData = MutableLiveData<WithdrawInfo>()
    val commitData = MutableLiveData<EmptyBean>()

    fun getInfo(id: String) {
        onLaunch(TYPE_INFO) {
            val response = withContext(Dispatchers.IO) { VRetrofit.service.getWithdrawInfo(id) }
            // LiveData.value must be set on the main thread, so this assignment stays outside the
            // withContext(Dispatchers.IO) block.
            response.execute({ infoData.value = response.data }) {
                onFailure(response.msg, response.code, TYPE_INFO)
            }
        }
    }

    fun commit(file: MultipartBody) {
        onLaunch(TYPE_COMMIT) {
            val response = withContext(Dispatchers.IO) { VRetrofit.service.commitWithdraw(file) }
            response.execute({ commitData.value = response.data }) {
                // The failure is tagged TYPE_COMMIT, not TYPE_INFO, so it is reported as a commit
                // failure.
                onFailure(response.msg, response.code, TYPE_COMMIT)
            }
        }
    }
}
