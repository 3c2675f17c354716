/*
 * Loads a user's order list page by page and runs single-order actions: cancel, delete, confirm,
 * contact, delivery options and send. Each method launches a coroutine through onLaunch with a
 * numeric tag and makes its network call on Dispatchers.IO. It then either posts the response data
 * to its own LiveData field or calls onFailure with the same tag. setType supplies the type and
 * member id that request sends; until it is called both are empty, and no member_id part is added.
 */
package com.milavel.medicine.ui.user.viewmodel

import androidx.lifecycle.MutableLiveData
import com.milavel.base.basic.BaseListViewModel
import com.milavel.base.bean.EmptyBean
import com.milavel.base.bean.ErrorBean
import com.milavel.base.bean.execute
import com.milavel.medicine.net.VRetrofit
import com.milavel.medicine.ui.qa.bean.QALabel
import com.milavel.medicine.ui.user.bean.OrderBean
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MultipartBody

class OrderListViewModel : BaseListViewModel<OrderBean>() {

    /**
     * Tags passed to onLaunch and onFailure for this list's actions; cancel, delete and confirm
     * use OrderDetailViewModel's tags instead.
     */
    companion object {
        val TYPE_CANCEL = 2
        val TYPE_DELETE = 3
        val TYPE_CONFIRM = 4
        val TYPE_CONTANCT = 5
        val TYPE_DELIVERY = 6
        val TYPE_SEND = 7
    }

    /**
     * One LiveData per action, and each is set only inside its call's first execute block, never
     * in the onFailure branch.
     */
    val cancelData = MutableLiveData<EmptyBean>()
    val deleteData = MutableLiveData<EmptyBean>()
    val confirmData = MutableLiveData<EmptyBean>()
    val contactData = MutableLiveData<EmptyBean>()
    val deliveryData = MutableLiveData<List<QALabel>>()
    val sendData = MutableLiveData<String>()


    private var mType = ""
    private var mHospitalId = ""

    /**
     * Only stores the filter for later request calls; it neither resets the page counter nor
     * starts a load.
     */
    fun setType(hospital_id: String, type: String) {
        mHospitalId = hospital_id
        mType = type
    }

    /**
     * Posts the current page and type as a multipart form. The list goes to moreData when isMore
     * is true, or to refreshData together with searchCount otherwise.
     */
    override fun request(isMore: Boolean) {
        onLaunch(0) {
            val response = withContext(Dispatchers.IO) {
                val builder = MultipartBody.Builder().setType(MultipartBody.FORM)
                    .addFormDataPart("page", mPage.toString())
                    .addFormDataPart("type", mType)
                // An empty hospital id leaves member_id out of the form entirely rather than
                // sending it blank.
                if (mHospitalId.isNotEmpty()) {
                    builder.addFormDataPart("member_id", mHospitalId)
                }
                val body = builder.build()


                VRetrofit.service.getMyOrders(body)
            }
            response.execute({
                if (isMore) {
                    moreData.value = response.data
                } else {
                    refreshData.value = response.data
                    searchCount.value = response.num
                }
                // a page of fewer than 20 orders is the last one
                if (response.data.size < 20) {
                    noMoreData.value = ErrorBean(0, 0)
                }
                // The page counter advances after every successful load, the last one included;
                // for example, a refresh returning 15 orders sets noMoreData and still moves mPage
                // on.
                mPage++
                completeData.value = ErrorBean(0, 0)
            }, {
                // A failed list load is reported with tag 0, the same tag request passes to
                // onLaunch.
                onFailure(response.msg, response.code, 0)
            })
        }
    }

    fun cancel(sn: String) {
        onLaunch(OrderDetailViewModel.TYPE_CANCEL) {
            val response = withContext(Dispatchers.IO) {
                VRetrofit.service.cancelOrder(sn)
            }
            response.execute({
                cancelData.value = response.data
            }, {
                onFailure(response.msg, response.code, OrderDetailViewModel.TYPE_CANCEL)
            })
        }
    }

    fun delete(sn: String) {
        onLaunch(OrderDetailViewModel.TYPE_DELETE) {
            val response = withContext(Dispatchers.IO) {
                VRetrofit.service.deleteOrder(sn)
            }
            response.execute({
                deleteData.value = response.data
            }, { onFailure(response.msg, response.code, OrderDetailViewModel.TYPE_DELETE) })
        }
    }

    fun confirm(sn: String) {
        onLaunch(OrderDetailViewModel.TYPE_CONFIRM) {
            val response = withContext(Dispatchers.IO) {
                VRetrofit.service.confirmOrder(sn)
            }
            response.execute({
                confirmData.value = response.data
            }, { onFailure(response.msg, response.code, OrderDetailViewModel.TYPE_CONFIRM) })
        }
    }

    /**
     * The multipart body is built by the caller and sent unchanged; contactData receives the
     * EmptyBean returned by the call.
     */
    fun contact(file: MultipartBody) {
        onLaunch(TYPE_CONTANCT) {
            val response = withContext(Dispatchers.IO) {
                VRetrofit.service.contactHealth(file)
            }
            response.execute({
                contactData.value = response.data
            }, { onFailure(response.msg, response.code, TYPE_CONTANCT) })
        }
    }

    /**
     * Takes no input, and the list of QALabel returned by the call is posted to deliveryData.
     */
    fun institutionDelivery() {
        onLaunch(TYPE_DELIVERY){
            val response = withContext(Dispatchers.IO) {
                VRetrofit.service.institutionDelivery()
            }
            response.execute({
                deliveryData.value = response.data
            }, { onFailure(response.msg, response.code, TYPE_DELIVERY) })
        }
    }

    /**
     * Sends a caller-built multipart body and posts the returned string to sendData.
     */
    fun send(file: MultipartBody) {
        onLaunch(TYPE_SEND) {
            val response = withContext(Dispatchers.IO) {
                VRetrofit.service.institutionOrderSend(file)
            }
            response.execute({
                sendData.value = response.data
            }, { onFailure(response.msg, response.code, TYPE_SEND) })
        }
    }
}
