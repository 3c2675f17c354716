package com.milavel.medicine.ui.user.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.milavel.base.bean.EmptyBean
import com.milavel.base.bean.execute
import com.milavel.medicine.net.VRetrofit
import com.milavel.medicine.ui.greenpass.bean.GPOrderSureReg
import com.milavel.medicine.ui.user.bean.ApplyDetail
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.MultipartBody

class ApplyDetailViewModel : BaseViewModel() {
    val quitData = MutableLiveData<EmptyBean>()
    val orderSureReg = MutableLiveData<GPOrderSureReg>()
    val applyDetail = MutableLiveData<ApplyDetail>()

    /**
     * 我的活动详情申请接口
     */
    fun getDetail(code: String) {
        // Each call launches a new coroutine on viewModelScope, so it is cancelled when the
        // ViewModel is cleared; repeated calls are not deduplicated.
        viewModelScope.launch {
            val apiResponse = withContext(Dispatchers.IO) {
                VRetrofit.service.getMyApplyDetail(code)
            }
            // Runs back on the main dispatcher after withContext returns, which is why
            // LiveData.value can be set directly instead of postValue.
            apiResponse.execute(coSuccess = {
                applyDetail.value = apiResponse.data
            }, coFailure = {
                onFailure(apiResponse.msg, apiResponse.code)
            })
        }
    }

    /**
     * 确认报名
     */
    fun orderSureReg(orderCode: String, phone: String, remark: String) {
        viewModelScope.launch {
            val apiResponse = withContext(Dispatchers.IO) {
                // The form body is built inside the IO block together with the request.
                val requestBody = MultipartBody.Builder()
                    .setType(MultipartBody.FORM)
                    .addFormDataPart("orderCode", orderCode)
                    .addFormDataPart("phone", phone)
                    .addFormDataPart("remark", remark)
                    .build()
                VRetrofit.service.orderSureReg(requestBody)
            }
            apiResponse.execute(coSuccess = {
                orderSureReg.value = apiResponse.data
            }, coFailure = {
                onFailure(apiResponse.msg, apiResponse.code, 8)
            })
        }
    }

    /**
     * 我的申请退出
     */
    fun quit(orderCode: String) {
        viewModelScope.launch {
            val apiResponse = withContext(Dispatchers.IO) {
                VRetrofit.service.quitJoin(orderCode)
            }
            apiResponse.execute(coSuccess = {
                quitData.value = apiResponse.data
            }, coFailure = {
                onFailure(apiResponse.msg, apiResponse.code, 6)
            })
        }
    }
}
