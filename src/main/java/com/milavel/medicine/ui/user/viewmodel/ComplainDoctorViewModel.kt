/*
 * Fetches complaint reason labels and submits a multipart complaint, each as a coroutine started
 * by onLaunch under its own tag, running the network call on the IO dispatcher and then either
 * publishing the result to a LiveData or passing the server message and code to onFailure with
 * that tag.
 */
package com.milavel.medicine.ui.user.viewmodel

import androidx.lifecycle.MutableLiveData
import com.milavel.base.basic.BaseViewModel
import com.milavel.base.bean.EmptyBean
import com.milavel.base.bean.execute
import com.milavel.medicine.net.VRetrofit
import com.milavel.medicine.ui.qa.bean.QALabel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MultipartBody

class ComplainDoctorViewModel : BaseViewModel() {

    /**
     * Assigned through value, which LiveData allows only on the main thread, so this relies on the
     * onLaunch coroutine resuming there after withContext.
     */
    val labelData = MutableLiveData<List<QALabel>>()

    fun getLabels(type: String) {
        onLaunch(TYPE_LABEL) {
            // withContext suspends until the IO call returns, then resumes in the launching
            // coroutine's context.
            val labels = withContext(Dispatchers.IO) {
                VRetrofit.service.getComplainReason(type)
            }
            labels.execute({
                labelData.value = labels.data
            }, {
                // The tag passed here must match the one given to onLaunch so observers can tell
                // which request failed.
                onFailure(labels.msg, labels.code, TYPE_LABEL)
            })
        }
    }

    val complainData = MutableLiveData<EmptyBean>()

    fun complain(file: MultipartBody) {
        onLaunch(TYPE_PUBLISH) {
            val emptyBean = withContext(Dispatchers.IO) {
                VRetrofit.service.complain(file)
            }
            emptyBean.execute({
                complainData.value = emptyBean.data
            }, {
                onFailure(emptyBean.msg, emptyBean.code, TYPE_PUBLISH)
            })
        }
    }

    companion object {

        /**
         * Distinct tags let shared loading and failure handling separate label fetches from
         * complaint submissions.
         */
        const val TYPE_LABEL = 1
        const val TYPE_PUBLISH = 2
    }
}
