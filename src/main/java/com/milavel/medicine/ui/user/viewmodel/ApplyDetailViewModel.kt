/*
 * Runs actions on one application record through a server API: fetching its detail, cancelling,
 * deleting, confirming, joining, quitting, exiting a room, requesting a refund and confirming
 * registration. Every public method follows the same path: it starts a coroutine through onLaunch
 * with its own type tag, makes one VRetrofit.service call on Dispatchers.IO, then gives the
 * response to execute. On success, response.data goes to the MutableLiveData that belongs to that
 * method. On failure, the message, the code and the same tag go to onFailure. The methods share no
 * state except these LiveData fields, and the shown code needs no call order.
 */
package com.milavel.medicine.ui.user.viewmodel

import androidx.lifecycle.MutableLiveData
import com.milavel.base.bean.EmptyBean
import com.milavel.base.bean.execute
import com.milavel.medicine.main.viewmodel.HXViewModel
import com.milavel.medicine.net.VRetrofit
import com.milavel.medicine.ui.greenpass.bean.GPOrderSureReg
import com.milavel.medicine.ui.user.bean.ApplyDetail
import com.milavel.medicine.ui.user.bean.StartResult
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MultipartBody

class ApplyDetailViewModel : HXViewModel() {
    /**
     * Each request passes the same tag to onLaunch and to onFailure, so its start and its failure
     * stay paired. The values run from 1 to 11 and are all distinct.
     */
    companion object {
        const val TYPE_DETAIL = 1
        const val TYPE_CANCLE = 2
        const val TYPE_DELETE = 3
        const val TYPE_CONFIRM = 4
        const val TYPE_START = 5
        const val TYPE_QUIT = 6
        const val TYPE_EXIT = 7
        const val TYPE_REFUND = 8
        const val TYPE_ORDER_SURE = 9
        const val TYPE_HX1 = 10
        const val TYPE_HX2 = 11
    }

    /**
     * Each field is written only by the success branch of its own method, so an observer of one
     * field never sees results of the other requests.
     */
    val detailData = MutableLiveData<ApplyDetail>()
    val cancelData = MutableLiveData<EmptyBean>()
    val deleteData = MutableLiveData<EmptyBean>()
    val confirmData = MutableLiveData<EmptyBean>()
    val startData = MutableLiveData<StartResult>()
    val quitData = MutableLiveData<EmptyBean>()
    val exitData = MutableLiveData<EmptyBean>()
    val refundData = MutableLiveData<EmptyBean>()
    val orderSureReg = MutableLiveData<GPOrderSureReg>()


    fun exit(roomId: String, patientId: String) {
        // Pattern used by every method below: withContext suspends until the Retrofit call returns
        // its response on the IO dispatcher, and only then does execute route it.
        onLaunch(TYPE_EXIT) {
            val response = withContext(Dispatchers.IO) {
                VRetrofit.service.exitRoom(roomId, patientId)
            }
            // The LiveData value is set outside the withContext block, so it never runs on the IO
            // dispatcher. LiveData's value setter requires the main thread.
            execute(
                response,
                { exitData.value = response.data },
                { onFailure(response.msg, response.code, TYPE_EXIT) }
            )
        }
    }

    /**
     * 我的活动详情申请接口
     */
    fun getDetail(code: String) {
        // The code string goes to getMyApplyDetail unchanged, and an ApplyDetail lands in
        // detailData.
        onLaunch(TYPE_DETAIL) {
            val response = withContext(Dispatchers.IO) {
                VRetrofit.service.getMyApplyDetail(code)
            }
            execute(
                response,
                { detailData.value = response.data },
                { onFailure(response.msg, response.code, TYPE_DETAIL) }
            )
        }
    }

    fun cancel(code: String) {
        // Failures of this call reach onFailure tagged 2 (TYPE_CANCLE).
        onLaunch(TYPE_CANCLE) {
            val response = withContext(Dispatchers.IO) {
                VRetrofit.service.cancelApply(code)
            }
            execute(
                response,
                { cancelData.value = response.data },
                { onFailure(response.msg, response.code, TYPE_CANCLE) }
            )
        }
    }

    fun delete(code: String) {
        // Only deleteData is set here, so detailData keeps whatever detail it last held.
        onLaunch(TYPE_DELETE) {
            val response = withContext(Dispatchers.IO) {
                VRetrofit.service.deleteApply(code)
            }
            execute(
                response,
                { deleteData.value = response.data },
                { onFailure(response.msg, response.code, TYPE_DELETE) }
            )
        }

    }

    fun confirm(code: String, shareId: String) {
        onLaunch(TYPE_CONFIRM) {
            // code and shareId are passed to confirmApply in that order.
            val response = withContext(Dispatchers.IO) {
                VRetrofit.service.confirmApply(code, shareId)
            }
            execute(
                response,
                { confirmData.value = response.data },
                { onFailure(response.msg, response.code, TYPE_CONFIRM) }
            )
        }

    }

    fun start(orderCode: String) {
        onLaunch(TYPE_START) {
            // Unlike the EmptyBean calls, a successful join carries a StartResult into startData.
            val response = withContext(Dispatchers.IO) {
                VRetrofit.service.addJoin(orderCode)
            }
            execute(
                response,
                { startData.value = response.data },
                { onFailure(response.msg, response.code, TYPE_START) }
            )
        }
    }

    fun quit(orderCode: String) {
        onLaunch(TYPE_QUIT) {
            val response = withContext(Dispatchers.IO) {
                VRetrofit.service.quitJoin(orderCode)
            }
            execute(
                response,
                { quitData.value = response.data },
                { onFailure(response.msg, response.code, TYPE_QUIT) }
            )
        }
    }

    fun refund(orderSn: String) {
        onLaunch(TYPE_REFUND) {
            // This call takes an order number (orderSn) rather than a code.
            val response = withContext(Dispatchers.IO) {
                VRetrofit.service.applyRefund(orderSn)
            }
            execute(
                response,
                { refundData.value = response.data },
                { onFailure(response.msg, response.code, TYPE_REFUND) }
            )
        }

    }

    /**
     * 确认报名: phone and remark are passed through unchanged, and the result is posted to
     * orderSureReg.
     */
    fun orderSureReg(orderCode: String, phone: String, remark: String) {
        onLaunch(TYPE_ORDER_SURE) {
            val response = withContext(Dispatchers.IO) {
                // The multipart body is built inside the IO block, so its construction also stays
                // off the calling dispatcher. The FORM type sends orderCode, phone and remark as
                // three text parts.
                val requestBody = MultipartBody.Builder()
                    .setType(MultipartBody.FORM)
                    .addFormDataPart("orderCode", orderCode)
                    .addFormDataPart("phone", phone)
                    .addFormDataPart("remark", remark)
                    .build()
                VRetrofit.service.orderSureReg(requestBody)
            }
            // The method and the property share the name orderSureReg. Inside the lambda, the name
            // with .value resolves to the LiveData property.
            execute(
                response,
                { orderSureReg.value = response.data },
                { onFailure(response.msg, response.code, TYPE_ORDER_SURE) }
            )
        }
    }
}
