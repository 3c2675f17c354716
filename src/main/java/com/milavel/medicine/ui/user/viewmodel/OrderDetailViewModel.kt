/*
 * Wraps order actions in a view model. Each public method builds or forwards a request, runs the
 * service call on the IO dispatcher, and passes the response to execute along with a success
 * lambda and a failure lambda. On success, the response data goes into the matching LiveData for
 * observers. On failure, onFailure gets the message, the code and the same integer tag that was
 * given to onLaunch. The only state shared across calls is the id stored by setMemberId, which
 * getDetail sends as member_id.
 */
package com.milavel.medicine.ui.user.viewmodel

import androidx.lifecycle.MutableLiveData
import com.milavel.base.basic.BaseViewModel
import com.milavel.base.bean.EmptyBean
import com.milavel.base.bean.execute
import com.milavel.medicine.net.VRetrofit
import com.milavel.medicine.ui.qa.bean.QALabel
import com.milavel.medicine.ui.user.bean.OrderDetail
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MultipartBody

class OrderDetailViewModel : BaseViewModel() {

    /**
     * Integer tags that each action passes to both onLaunch and onFailure, so a launch and its
     * failure report carry the same value.
     */
    companion object {
        val TYPE_DETAIL = 1

        val TYPE_CANCEL = 2

        val TYPE_DELETE = 3

        val TYPE_CONFIRM = 4

        val TYPE_CONTANCT = 5

        val TYPE_DELIVERY = 6

        val TYPE_SEND = 7
    }

    /**
     * Written by setMemberId and read only when getDetail builds its form, so setMemberId must run
     * before getDetail for the form to carry the intended id.
     */
    private var mHospitalId = ""

    val detailData = MutableLiveData<OrderDetail>()

    val cancelData = MutableLiveData<EmptyBean>()

    val deleteData = MutableLiveData<EmptyBean>()

    val confirmData = MutableLiveData<EmptyBean>()

    val contactData = MutableLiveData<EmptyBean>()

    val deliveryData = MutableLiveData<List<QALabel>>()

    val sendData = MutableLiveData<String>()

    fun setMemberId(hospital_id: String) {
        mHospitalId = hospital_id
    }

    fun getDetail(sn: String) {
        // This call passes 0 as its tag to both onLaunch and onFailure instead of one of the
        // companion constants.
        onLaunch(0) {
            val response = withContext(Dispatchers.IO) {
                // The form has two fields: orderSn from the argument and member_id from the stored
                // id.
                val body = MultipartBody.Builder().setType(MultipartBody.FORM)
                    .addFormDataPart("orderSn", sn)
                    .addFormDataPart("member_id", mHospitalId)
                VRetrofit.service.getOrderDetail(body.build())
            }
            // The success branch runs after withContext returns, so the LiveData is assigned in
            // onLaunch's coroutine context rather than on the IO thread.
            execute(response, {
                detailData.value = response.data
            }, {
                onFailure(response.msg, response.code, 0)
            })
        }
    }

    fun cancel(sn: String) {
        onLaunch(TYPE_CANCEL) {
            val response = withContext(Dispatchers.IO) {
                VRetrofit.service.cancelOrder(sn)
            }
            execute(response, {
                cancelData.value = response.data
            }, {
                onFailure(response.msg, response.code, TYPE_CANCEL)
            })
        }
    }

    fun delete(sn: String) {
        onLaunch(TYPE_DELETE) {
            val response = withContext(Dispatchers.IO) {
                VRetrofit.service.deleteOrder(sn)
            }
            execute(response, {
                deleteData.value = response.data
            }, {
                onFailure(response.msg, response.code, TYPE_DELETE)
            })
        }
    }

    fun confirm(sn: String) {
        onLaunch(TYPE_CONFIRM) {
            val response = withContext(Dispatchers.IO) {
                VRetrofit.service.confirmOrder(sn)
            }
            execute(response, {
                confirmData.value = response.data
            }, {
                onFailure(response.msg, response.code, TYPE_CONFIRM)
            })
        }
    }

    /**
     * The multipart body is built by the caller and forwarded unchanged to the service.
     */
    fun contact(file: MultipartBody) {
        onLaunch(TYPE_CONTANCT) {
            val response = withContext(Dispatchers.IO) {
                VRetrofit.service.contactHealth(file)
            }
            execute(response, {
                contactData.value = response.data
            }, {
                onFailure(response.msg, response.code, TYPE_CONTANCT)
            })
        }
    }

    /**
     * Takes no arguments, and on success publishes a list of QALabel to deliveryData.
     */
    fun institutionDelivery() {
        onLaunch(TYPE_DELIVERY) {
            val response = withContext(Dispatchers.IO) {
                VRetrofit.service.institutionDelivery()
            }
            execute(response, {
                deliveryData.value = response.data
            }, {
                onFailure(response.msg, response.code, TYPE_DELIVERY)
            })
        }
    }

    /**
     * Like contact, this forwards a caller-built multipart body, and the String data from the
     * response lands in sendData.
     */
    fun send(file: MultipartBody) {
        onLaunch(TYPE_SEND) {
            val response = withContext(Dispatchers.IO) {
                VRetrofit.service.institutionOrderSend(file)
            }
            execute(response, {
                sendData.value = response.data
            }, {
                onFailure(response.msg, response.code, TYPE_SEND)
            })
        }
    }
}
