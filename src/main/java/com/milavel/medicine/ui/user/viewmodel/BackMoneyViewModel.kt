/*
 * Loads refund reasons and after-sale records and submits refund and after-sale forms, publishing
 * each result through its own LiveData. Each public method runs one service call on Dispatchers.IO
 * inside onLaunch, then hands execute a success block that sets LiveData and a failure block that
 * calls onFailure. The same type code goes to onLaunch and onFailure, so observers can tell which
 * request a state or error belongs to. The methods share no state and need no call order.
 */
package com.milavel.medicine.ui.user.viewmodel

import androidx.lifecycle.MutableLiveData
import com.milavel.base.basic.BaseViewModel
import com.milavel.base.bean.ElivationInfo
import com.milavel.base.bean.EmptyBean
import com.milavel.base.bean.execute
import com.milavel.medicine.net.VRetrofit
import com.milavel.medicine.ui.qa.bean.QALabel
import com.milavel.medicine.ui.user.bean.AftersaleInfo
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MultipartBody

class BackMoneyViewModel : BaseViewModel() {

    /**
     * Request codes: each value is distinct so failures can be told apart, but the numbers do not
     * follow declaration order.
     */
    companion object {
        val TYPE_BACK_SHOP = 1
        val TYPE_SINGLE_SHOP = 4
        val TYPE_LABEL = 3
        val TYPE_COMMIT = 2
        val TYPE_SALE = 5

    }

    val infos = MutableLiveData<List<AftersaleInfo>>()
    /**
     * Filled from the refundMoney field of the same getInfo response that fills infos.
     */
    val sum = MutableLiveData<String?>()
    val info = MutableLiveData<AftersaleInfo>()

    val commit = MutableLiveData<EmptyBean?>()

    val labelData = MutableLiveData<List<QALabel>>()
    val infoData = MutableLiveData<ElivationInfo>()
    val saleData = MutableLiveData<EmptyBean?>()

    /**
     * One response fills both labelData and infoData, with labelData set first.
     */
    fun getLabels(type: String) {
        onLaunch(TYPE_LABEL) {
            val response = withContext(Dispatchers.IO) {
                VRetrofit.service.getBackmoneyReason(type)
            }
            response.execute({
                labelData.value = response.data
                infoData.value = response.info
            }, {
                onFailure(response.msg, response.code, TYPE_LABEL)
            })
        }
    }

    fun getInfo(orderSn: String) {
        onLaunch(TYPE_BACK_SHOP) {
            val response = withContext(Dispatchers.IO) {
                VRetrofit.service.getAftersales(orderSn)
            }
            response.execute({
                infos.value = response.data
                sum.value = response.refundMoney
            }, {
                onFailure(response.msg, response.code, TYPE_BACK_SHOP)
            })
        }
    }

    /**
     * Publishes a single AftersaleInfo to info, separate from the list that getInfo fills in
     * infos.
     */
    fun getSingleInfo(oid: String) {
        onLaunch(TYPE_SINGLE_SHOP) {
            val response = withContext(Dispatchers.IO) {
                VRetrofit.service.getSingleAftersales(oid)
            }
            response.execute({
                info.value = response.data
            }, {
                onFailure(response.msg, response.code, TYPE_SINGLE_SHOP)
            })
        }
    }

    /**
     * The multipart body is passed through unchanged; commit and sale call different endpoints and
     * publish to different LiveData, and either result may be null.
     */
    fun commit(file: MultipartBody) {
        onLaunch(TYPE_COMMIT) {
            val response = withContext(Dispatchers.IO) {
                VRetrofit.service.commitBackmoney(file)
            }
            response.execute({
                commit.value = response.data
            }, {
                onFailure(response.msg, response.code, TYPE_COMMIT)
            })
        }
    }

    fun sale(file: MultipartBody) {
        onLaunch(TYPE_SALE) {
            val response = withContext(Dispatchers.IO) {
                VRetrofit.service.commitSale(file)
            }
            response.execute({
                saleData.value = response.data
            }, {
                onFailure(response.msg, response.code, TYPE_SALE)
            })
        }
    }
}
