/*
 * Runs three network requests (industry labels, a multipart submission and a sign call), each
 * started through onLaunch with its own type tag, with the service call on Dispatchers.IO. On
 * success each request publishes response.data to its own LiveData field for observers. On failure
 * it passes the response's message and code, plus the same tag, to onFailure.
 */
package com.milavel.medicine.ui.institution.viewmodel

import androidx.lifecycle.MutableLiveData
import com.milavel.base.basic.BaseViewModel
import com.milavel.base.bean.execute
import com.milavel.medicine.net.VRetrofit
import com.milavel.medicine.ui.qa.bean.QALabel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MultipartBody

class InstitutionVIewModel : BaseViewModel() {

    val industry = MutableLiveData<List<QALabel>>()

    fun institutionIndustry() {
        onLaunch(TYPE_INDUSTRY) {
            // The service call runs on the IO dispatcher; the LiveData value is assigned only
            // after withContext returns, outside that dispatcher.
            val response = withContext(Dispatchers.IO) {
                VRetrofit.service.institutionIndustry()
            }
            response.execute({
                industry.value = response.data
            }) {
                onFailure(response.msg, response.code, TYPE_INDUSTRY)
            }
        }
    }

    val commit = MutableLiveData<String>()

    fun institutionEnter(file: MultipartBody) {
        // The tag TYPE_COMMIT lets onLaunch and onFailure tell this submission apart from the
        // other two requests.
        onLaunch(TYPE_COMMIT) {
            val response = withContext(Dispatchers.IO) {
                VRetrofit.service.institutionEnter(file)
            }
            response.execute({
                commit.value = response.data
            }) {
                onFailure(response.msg, response.code, TYPE_COMMIT)
            }
        }
    }

    val signData = MutableLiveData<String>()

    fun institutionSign() {
        onLaunch(TYPE_SIGN) {
            val response = withContext(Dispatchers.IO) {
                VRetrofit.service.institutionSign()
            }
            response.execute({
                signData.value = response.data
            }) {
                onFailure(response.msg, response.code, TYPE_SIGN)
            }
        }
    }

    /**
     * The three tags are distinct, so each request can be identified by its tag.
     */
    companion object {
        val TYPE_INDUSTRY = 1
        val TYPE_COMMIT = 2
        val TYPE_SIGN = 3
    }
}
