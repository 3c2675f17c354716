/*
 * Loads a doctor's details, follows a doctor, and sends online or offline applications. Each
 * method runs its service call on Dispatchers.IO inside onLaunch. It then passes the response to
 * execute, which either posts the data to that method's own LiveData or calls onFailure with the
 * message, code and a type tag. Both apply calls reuse TYPE_DETAIL, so their failures carry the
 * same tag as loading the details.
 */
package com.milavel.medicine.ui.doctor.viewmodel

import androidx.lifecycle.MutableLiveData
import com.milavel.base.bean.EmptyBean
import com.milavel.base.bean.execute
import com.milavel.medicine.main.bean.HuanXinInfo
import com.milavel.medicine.main.viewmodel.HXViewModel
import com.milavel.medicine.net.VRetrofit
import com.milavel.medicine.ui.doctor.bean.DoctorDetail
import com.milavel.medicine.ui.doctor.bean.OrderCode
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MultipartBody

class DoctorDetailViewModel : HXViewModel() {
    /**
     * The type values tag each request when passed to onLaunch and onFailure.
     */
    companion object {
        val TYPE_DETAIL = 1
        val TYPE_FOCUS = 2
        const val TYPE_HX = 5
    }

    /**
     * Each LiveData is written only in its request's success branch, so observers get no update
     * when a request fails.
     */
    val detailData = MutableLiveData<DoctorDetail>()
    val focus = MutableLiveData<EmptyBean>()
    val hxData = MutableLiveData<HuanXinInfo>()
    val applyData = MutableLiveData<OrderCode>()
    val applyOfflineData = MutableLiveData<OrderCode>()

    fun focus(id: String) {
        onLaunch(TYPE_FOCUS) {
            // withContext suspends until the IO call returns, so the response is complete before
            // execute inspects it.
            val response = withContext(Dispatchers.IO) {
                VRetrofit.service.focusDoctor(id)
            }
            execute(response, {
                focus.value = response.data
            }, {
                onFailure(response.msg, response.code, TYPE_FOCUS)
            })
        }
    }

    fun getDetail(id: String) {
        onLaunch(TYPE_DETAIL) {
            val response = withContext(Dispatchers.IO) {
                VRetrofit.service.getDoctorDetail(id)
            }
            execute(response, {
                detailData.value = response.data
            }, {
                onFailure(response.msg, response.code, TYPE_DETAIL)
            })
        }
    }

    fun apply(file: MultipartBody) {
        onLaunch(TYPE_DETAIL) {
            val response = withContext(Dispatchers.IO) {
                VRetrofit.service.applyDoctor(file)
            }
            execute(response, {
                applyData.value = response.data
            }, {
                onFailure(response.msg, response.code, TYPE_DETAIL)
            })
        }
    }

    /**
     * The result goes to applyOfflineData rather than applyData, so observers can tell offline
     * applications from uploads.
     */
    fun applyDoctorOffline(did: String) {
        onLaunch(TYPE_DETAIL) {
            val response = withContext(Dispatchers.IO) {
                VRetrofit.service.applyDoctorOffline(did)
            }
            execute(response, {
                applyOfflineData.value = response.data
            }, {
                onFailure(response.msg, response.code, TYPE_DETAIL)
            })
        }
    }

}
