/*
 * Runs the order actions of the medical-beauty screens: each public method calls one service
 * endpoint on Dispatchers.IO inside onLaunch(0), then hands the response to execute with a success
 * lambda that sets response.data on a LiveData for that action and a failure lambda that reports
 * msg and code through onFailure. Views observe these LiveData fields for results. Only
 * getOrderList keeps state between calls, the page counter, so a refresh must come before
 * load-more calls for paging to start at 1.
 */
package com.milavel.medicine.ui.medicalbeauty.viewmodel

import androidx.lifecycle.MutableLiveData

import com.milavel.base.basic.BaseViewModel
import com.milavel.base.bean.execute
import com.milavel.medicine.net.VRetrofit
import com.milavel.medicine.ui.medicalbeauty.bean.BeautyOrderDetail
import com.milavel.medicine.ui.medicalbeauty.bean.BeautyOrderItem
import com.milavel.medicine.ui.medicalbeauty.bean.CommitOrder
import com.milavel.medicine.ui.medicalbeauty.bean.ContinuePay

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import okhttp3.MultipartBody

class BeautyOrderViewModel : BaseViewModel() {
    /**
     * Holds the page number sent with the latest list request and is shared by refreshes and
     * load-mores.
     */
    var page: Int = 1
    /**
     * Refresh and load-more results go to separate LiveData, so an observer can tell a replaced
     * list from an appended page.
     */
    val refreshData = MutableLiveData<List<BeautyOrderItem>>()
    val loadMoreData = MutableLiveData<List<BeautyOrderItem>>()
    val orderDetail = MutableLiveData<BeautyOrderDetail>()
    val orderConfigResp = MutableLiveData<CommitOrder>()
    val continuePayResp = MutableLiveData<ContinuePay>()
    /**
     * These four are typed Any, so observers get whatever data the response carries without a
     * fixed shape.
     */
    val orderCancelResp = MutableLiveData<Any>()
    val orderDeleteResp = MutableLiveData<Any>()
    val orderRefundResp = MutableLiveData<Any>()
    val orderCommentResp = MutableLiveData<Any>()

    fun getOrderList(isMore: Boolean, state: String) {
        // Example: a refresh sends page 1, and two load-mores after it send pages 2 and 3. The
        // page advances before the request is sent.
        page = if (isMore) page.inc() else 1
        onLaunch(0) {
            // Only the network call moves to the IO dispatcher. LiveData allows setting .value
            // only on the main thread, so the assignments after this call depend on onLaunch
            // resuming there.
            val response = withContext(Dispatchers.IO) {
                VRetrofit.service.beautyApiOrderList(page, state)
            }
            execute(response, {
                // Load-more results append; otherwise the list is refreshed
                if (isMore) {
                    loadMoreData.value = response.data
                } else {
                    refreshData.value = response.data
                }
            }, { onFailure(response.msg, response.code, 0) })
        }
    }

    fun getOrderDetail(orderId: String) {
        onLaunch(0) {
            val response = withContext(Dispatchers.IO) {
                VRetrofit.service.beautyApiOrderDetail(orderId)
            }
            execute(response, { orderDetail.value = response.data }, { onFailure(response.msg, response.code, 0) })
        }
    }

    /**
     * All five strings are passed through unchanged and by position, so their order must match the
     * service method's parameters.
     */
    fun configOrder(id: String, phone: String, payAmount: String, mId: String, type: String) {
        onLaunch(0) {
            val response = withContext(Dispatchers.IO) {
                VRetrofit.service.beautyApiSureOrder(id, phone, payAmount, mId, type)
            }
            execute(response, { orderConfigResp.value = response.data }, { onFailure(response.msg, response.code, 0) })
        }
    }

    fun continuePay(id: String, orderNum: String) {
        onLaunch(0) {
            val response = withContext(Dispatchers.IO) {
                VRetrofit.service.beautyApiContinuePay(id, orderNum)
            }
            execute(response, { continuePayResp.value = response.data }, { onFailure(response.msg, response.code, 0) })
        }
    }

    fun cancelOrder(id: String) {
        onLaunch(0) {
            val response = withContext(Dispatchers.IO) {
                VRetrofit.service.beautyApiCancelOrder(id)
            }
            execute(response, { orderCancelResp.value = response.data }, { onFailure(response.msg, response.code, 0) })
        }
    }

    fun deleteOrder(id: String) {
        onLaunch(0) {
            val response = withContext(Dispatchers.IO) {
                VRetrofit.service.beautyApiDeleteOrder(id)
            }
            execute(response, { orderDeleteResp.value = response.data }, { onFailure(response.msg, response.code, 0) })
        }
    }

    /**
     * The multipart body is built by the caller and sent as given, so its parts must already match
     * what beautyApiApplyRefund expects.
     */
    fun refundOrder(file: MultipartBody) {
        onLaunch(0) {
            val response = withContext(Dispatchers.IO) {
                VRetrofit.service.beautyApiApplyRefund(file)
            }
            execute(response, { orderRefundResp.value = response.data }, { onFailure(response.msg, response.code, 0) })
        }
    }

    /**
     * As in refundOrder, the caller builds the multipart body, which is sent unchanged.
     */
    fun commentOrder(file: MultipartBody) {
        onLaunch(0) {
            val response = withContext(Dispatchers.IO) {
                VRetrofit.service.beautyApiComment(file)
            }
            execute(response, { orderCommentResp.value = response.data }, { onFailure(response.msg, response.code, 0) })
        }
    }
}
