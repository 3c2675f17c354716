/*
 * Fetches a category list and submits multipart forms for goods or projects, publishing results
 * through LiveData. Each call runs its service request on the IO dispatcher inside onLaunch, then
 * execute sends the response data to a LiveData on success or the message and code to onFailure.
 * The request type given to onLaunch is passed again to onFailure, so a failure is reported under
 * that same type.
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

class InstitutionGoodVIewModel : BaseViewModel(){
    val category = MutableLiveData<List<QALabel>>()
    fun institutionGoodCategory() {
        onLaunch(TYPE_CATEGORY) {
            val response = withContext(Dispatchers.IO) {
                VRetrofit.service.institutionGoodCategory()
            }
            response.execute({
                category.value = response.data
            }, {
                onFailure(response.msg, response.code, TYPE_CATEGORY)
            })
        }
    }

    val commit = MutableLiveData<String>()
    fun institutionGoodAdd(file: MultipartBody) {
        onLaunch(TYPE_COMMIT) {
            val response = withContext(Dispatchers.IO) {
                VRetrofit.service.institutionGoodAdd(file)
            }
            response.execute({
                commit.value = response.data
            }, {
                onFailure(response.msg, response.code, TYPE_COMMIT)
            })
        }
    }

    /**
     * Shares TYPE_COMMIT and commit with institutionGoodAdd, so observers cannot tell which
     * submission produced a value.
     */
    fun institutionProjectAdd(file: MultipartBody) {
        onLaunch(TYPE_COMMIT) {
            val response = withContext(Dispatchers.IO) {
                VRetrofit.service.institutionProjectAdd(file)
            }
            response.execute({
                commit.value = response.data
            }, {
                onFailure(response.msg, response.code, TYPE_COMMIT)
            })
        }
    }

    companion object{
        /**
         * Numeric tags that let onLaunch and onFailure callers tell the category load from either
         * submission.
         */
        val TYPE_CATEGORY = 1
        val TYPE_COMMIT = 2
    }
}
