/*
 * Sends add, update and detail patient requests through VRetrofit.service, each inside onLaunch
 * tagged with a type code. Each request runs on Dispatchers.IO, then execute either publishes the
 * response data to the matching LiveData or hands the message, code and that same type code to
 * onFailure.
 */
package com.milavel.medicine.ui.medicalrecords.viewmodel

import androidx.lifecycle.MutableLiveData
import com.milavel.base.basic.BaseViewModel
import com.milavel.base.bean.EmptyBean
import com.milavel.base.bean.execute
import com.milavel.medicine.net.VRetrofit
import com.milavel.medicine.ui.medicalrecords.bean.PatientDetail
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MultipartBody

class PatientViewModel : BaseViewModel() {
    /**
     * Each code goes to both onLaunch and onFailure, so the codes must stay distinct for a failure
     * to be matched to its request.
     */
    companion object {
        val TYPE_ADD = 1
        val TYPE_UPDATE = 2
        val TYPE_DETAIL = 3
    }

    val updateData = MutableLiveData<EmptyBean>()
    val addData = MutableLiveData<EmptyBean>()
    val detailData = MutableLiveData<PatientDetail>()

    fun add(file: MultipartBody) {
        onLaunch(TYPE_ADD) {
            // LiveData.value is set only after withContext has left the IO dispatcher and returned
            // to the launching context.
            val data = withContext(Dispatchers.IO) { VRetrofit.service.addPatient(file) }
            data.execute({
                addData.value = data.data
            }, {
                onFailure(data.msg, data.code, TYPE_ADD)
            })

        }
    }

    fun update(file: MultipartBody) {
        onLaunch(TYPE_UPDATE) {
            val data = withContext(Dispatchers.IO) { VRetrofit.service.updatePatient(file) }
            data.execute({
                updateData.value = data.data
            }, {
                onFailure(data.msg, data.code, TYPE_UPDATE)
            })
        }
    }


    /**
     * Unlike add and update, this publishes a PatientDetail rather than an EmptyBean.
     */
    fun getDetail(id: String) {
        onLaunch(TYPE_DETAIL) {
            val data = withContext(Dispatchers.IO) { VRetrofit.service.getPatientDetail(id) }
            data.execute({
                detailData.value = data.data
            }, {
                onFailure(data.msg, data.code, TYPE_DETAIL)
            })
        }
    }


}
