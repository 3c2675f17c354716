/*
 * Runs the doctor-enrollment network requests: loading departments, submitting the enrollment
 * form, and signing. Each request runs through onLaunch with its own type code and fetches on
 * Dispatchers.IO. The result is then published on a LiveData, and failures go to onFailure tagged
 * with the same code.
 */
package com.milavel.medicine.ui.doctor.viewmodel

import androidx.lifecycle.MutableLiveData
import com.milavel.base.basic.BaseViewModel
import com.milavel.base.bean.execute
import com.milavel.medicine.net.VRetrofit
import com.milavel.medicine.ui.doctor.bean.DoctorEnterBean
import com.milavel.medicine.ui.qa.bean.QALabel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MultipartBody

class DoctorEnterVIewModel : BaseViewModel() {

    companion object {
        /**
         * Tags passed to both onLaunch and onFailure, so observers can tell which request a
         * failure belongs to.
         */
        val TYPE_DEPARTMENT = 1
        val TYPE_COMMIT = 2
        val TYPE_SIGN = 3
    }

    val department = MutableLiveData<List<QALabel>>()
    val commit = MutableLiveData<DoctorEnterBean>()

    //  签约数据
    val signData = MutableLiveData<String>()

    //  签约关闭
    val signClose = MutableLiveData<String>()

    fun getDepartment_2() {
        onLaunch(TYPE_DEPARTMENT) {
            val result = withContext(Dispatchers.IO) {
                VRetrofit.service.getKeshis("1")
            }
            // The result is handled after withContext returns, so the LiveData value is set on the
            // launching context rather than the IO thread.
            result.execute({
                department.value = result.data
            }) {
                onFailure(result.msg, result.code, TYPE_DEPARTMENT)
            }
        }
    }

    fun commit(file: MultipartBody) {
        onLaunch(TYPE_COMMIT) {
            val result = withContext(Dispatchers.IO) {
                VRetrofit.service.enterDoctor(file)
            }
            result.execute({
                commit.value = result.data
            }) {
                onFailure(result.msg, result.code, TYPE_COMMIT)
            }
        }
    }

    /**
     *
     * 医生签约
     */
    fun doctorSign(file: MultipartBody) {
        onLaunch(TYPE_SIGN) {
            val result = withContext(Dispatchers.IO) {
                VRetrofit.service.doctorSign(file)
            }
            result.execute({
                signData.value = result.data
            }) {
                onFailure(result.msg, result.code, TYPE_SIGN)
                // A code of -1 also reports to onFailure first, then hands the server message to
                // signClose observers.
                if (result.code == -1) {
                    signClose.value = result.msg//   签约之间关闭流程
                }
            }
        }
    }
}
