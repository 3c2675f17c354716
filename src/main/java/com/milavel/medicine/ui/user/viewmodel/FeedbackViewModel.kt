/*
 * Uploads a multipart feedback body on the IO dispatcher, then posts the returned EmptyBean to
 * data or passes the message and code to onFailure.
 */
package com.milavel.medicine.ui.user.viewmodel

import androidx.lifecycle.MutableLiveData
import com.milavel.base.basic.BaseViewModel
import com.milavel.base.bean.EmptyBean
import com.milavel.base.bean.execute
import com.milavel.medicine.net.VRetrofit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MultipartBody

class FeedbackViewModel : BaseViewModel() {

    /**
     * This is set only in the success block of feedback, so observers see nothing here when the
     * upload fails.
     */
    val data: MutableLiveData<EmptyBean> = MutableLiveData()

    fun feedback(file: MultipartBody) {
        onLaunch(0) {
            val response = withContext(Dispatchers.IO) { VRetrofit.service.feedback(file) }
            response.execute({
                data.value = response.data
            }) {
                onFailure(response.msg, response.code, 0)
            }
        }
    }

}
