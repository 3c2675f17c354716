/*
 * Uploads a multipart body through VRetrofit.service off the main thread, then publishes the
 * response data to uploadData or passes its message and code to onFailure.
 */
package com.milavel.medicine.ui.medicalrecords.viewmodel

import androidx.lifecycle.MutableLiveData
import com.milavel.base.basic.BaseViewModel
import com.milavel.base.bean.EmptyBean
import com.milavel.base.bean.execute
import com.milavel.medicine.net.VRetrofit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MultipartBody

class MRecordsUploadViewModel : BaseViewModel() {

    val uploadData = MutableLiveData<EmptyBean>()

    fun upload(file: MultipartBody){
        onLaunch(0) {
            // The network call runs on the IO dispatcher; after it returns, execution resumes in
            // the launching coroutine's context, where uploadData.value is assigned.
            val res = withContext(Dispatchers.IO){
                VRetrofit.service.uploadMRecords(file)
            }
            res.execute({
                uploadData.value = res.data
            },{
                onFailure(res.msg, res.code, 0)
            })
        }
    }
}
