/*
 * Loads a doctor's details and a list of question labels, and submits a multipart comment, each
 * through the base view model's onLaunch helper. Each request runs on the IO dispatcher, then
 * either puts the response data into its own LiveData or calls onFailure with the message, code
 * and a type code that tells observers which request failed. The detail request reuses the doctor
 * detail view model's type code rather than one declared here.
 */
package com.milavel.medicine.ui.user.viewmodel

import androidx.lifecycle.MutableLiveData
import com.milavel.base.basic.BaseViewModel
import com.milavel.base.bean.EmptyBean
import com.milavel.base.bean.execute
import com.milavel.medicine.net.VRetrofit
import com.milavel.medicine.ui.doctor.bean.DoctorDetail
import com.milavel.medicine.ui.doctor.viewmodel.DoctorDetailViewModel
import com.milavel.medicine.ui.qa.bean.QALabel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MultipartBody

class CommentDoctorViewModel : BaseViewModel() {

    companion object {
        /**
         * Type codes given to onLaunch and onFailure to tell the label request apart from the
         * publish request.
         */
        val TYPE_LABEL = 0x01
        val TYPE_PUBLISH = 0x02
    }

    val detailData = MutableLiveData<DoctorDetail>()

    val labelData = MutableLiveData<List<QALabel>>()

    val commitData = MutableLiveData<EmptyBean>()

    fun getDetail(id: String) {
        onLaunch(DoctorDetailViewModel.TYPE_DETAIL) {
            val response = withContext(Dispatchers.IO) {
                VRetrofit.service.getDoctorDetail(id)
            }
            response.execute({
                detailData.value = response.data
            }, {
                onFailure(response.msg, response.code, DoctorDetailViewModel.TYPE_DETAIL)
            })
        }
    }

    fun getLabels() {
        onLaunch(TYPE_LABEL) {
            val response = withContext(Dispatchers.IO) {
                // The label category is always requested as "2".
                VRetrofit.service.getQALabels("2")
            }
            response.execute({
                labelData.value = response.data
            }, {
                onFailure(response.msg, response.code, TYPE_LABEL)
            })
        }
    }

    /**
     * The whole comment goes out as this one multipart body, and nothing is added to it here.
     */
    fun comment(file: MultipartBody) {
        onLaunch(TYPE_PUBLISH) {
            val response = withContext(Dispatchers.IO) {
                VRetrofit.service.commentDoctor(file)
            }
            response.execute({
                commitData.value = response.data
            }, {
                onFailure(response.msg, response.code, TYPE_PUBLISH)
            })
        }
    }

}
