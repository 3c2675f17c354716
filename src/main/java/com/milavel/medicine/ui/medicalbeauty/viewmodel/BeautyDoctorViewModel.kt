/*
 * Loads beauty doctor data for a screen: the doctor list for a hospital, one doctor's detail, and
 * a doctor's comments. Each method starts a coroutine through onLaunch, runs the service request
 * on the IO dispatcher, then passes the response to execute. On success the response data is
 * written to the matching LiveData; otherwise the message and code go to onFailure. The three
 * methods share no state besides their own LiveData, so they can be called in any order.
 */
package com.milavel.medicine.ui.medicalbeauty.viewmodel

import androidx.lifecycle.MutableLiveData
import com.milavel.base.basic.BaseViewModel
import com.milavel.base.bean.execute
import com.milavel.medicine.net.VRetrofit
import com.milavel.medicine.ui.medicalbeauty.bean.BeauticianDetail
import com.milavel.medicine.ui.medicalbeauty.bean.BeauticianDoctor
import com.milavel.medicine.ui.medicalbeauty.bean.MBComment
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class BeautyDoctorViewModel : BaseViewModel() {

    /**
     * Each getDoctorList call replaces the whole list rather than appending to it.
     */
    val doctorList = MutableLiveData<List<BeauticianDoctor>>()
    val doctorDetail = MutableLiveData<BeauticianDetail>()
    /**
     * Holds one MBComment response object, not a list, and is replaced on each fetch.
     */
    val serviceShopCommentList = MutableLiveData<MBComment>()

    /**
     * 获取医生列表
     */
    fun getDoctorList(hospId: String) {
        onLaunch(0) {
            // withContext resumes on the coroutine's original dispatcher, so the LiveData
            // assignment below runs there and not on IO.
            val response = withContext(Dispatchers.IO) {
                VRetrofit.service.beautyApiDoctorList(hospId)
            }
            execute(response, {
                doctorList.value = response.data
            }, {
                // On failure the LiveData keeps its previous value.
                onFailure(response.msg, response.code, 0)
            })
        }
    }

    /**
     * 获取医生详情
     */
    fun getDoctorDetail(doctorId: String) {
        onLaunch(0) {
            val response = withContext(Dispatchers.IO) {
                VRetrofit.service.beautyApiDoctorDetail(doctorId)
            }
            execute(response, {
                doctorDetail.value = response.data
            }, {
                onFailure(response.msg, response.code, 0)
            })
        }
    }

    /**
     * 获取医生评价列表
     */
    fun getServiceShopCommentList(doctorId: String) {
        onLaunch(0) {
            val response = withContext(Dispatchers.IO) {
                // Only doctorId varies between calls; the two fixed string arguments are sent
                // unchanged every time.
                VRetrofit.service.beautyApiCommentList("1", "2", doctorId)
            }
            execute(response, {
                serviceShopCommentList.value = response.data
            }, {
                onFailure(response.msg, response.code, 0)
            })
        }
    }


}
