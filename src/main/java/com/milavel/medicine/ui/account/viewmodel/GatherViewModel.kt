/*
 * Each of four requests runs through onLaunch with a type tag, fetches an ApiResponse on
 * Dispatchers.IO, then calls execute to either publish the data to its LiveData or pass msg and
 * code to onFailure with the same tag. Observers read results from the four LiveData fields.
 */
package com.milavel.medicine.ui.account.viewmodel

import androidx.lifecycle.MutableLiveData
import com.milavel.base.basic.BaseViewModel
import com.milavel.base.bean.ApiResponse
import com.milavel.base.bean.EmptyBean
import com.milavel.base.bean.execute
import com.milavel.medicine.net.VRetrofit
import com.milavel.medicine.ui.account.bean.MarketState
import com.milavel.medicine.ui.qa.bean.QALabel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MultipartBody

/**
 * Description: View model for gathering labels: market state check, label list, skip and commit.
 *
 */
class GatherViewModel : BaseViewModel() {
    /**
     * These tags go to both onLaunch and onFailure, so the events from each request carry its own
     * tag.
     */
    companion object {
        const val TYPE_SKIP = 1
        const val TYPE_LABEL = 2
        const val TYPE_CHECK_MARKET = 3
    }

    /**
     * Each field is set only when execute takes its success branch, and a failure leaves the
     * previous value in place.
     */
    val skipData: MutableLiveData<EmptyBean> = MutableLiveData()
    val commitData: MutableLiveData<EmptyBean> = MutableLiveData()
    val labelData: MutableLiveData<List<QALabel>> = MutableLiveData()
    val marketData: MutableLiveData<MarketState> = MutableLiveData()

    /**
     * 查询市场状态
     */
    fun checkState(versionCode: String) {
        onLaunch(TYPE_CHECK_MARKET) {
            // withContext suspends this coroutine while the service call runs on the IO pool, then
            // resumes here with the response.
            val response: ApiResponse<MarketState> = withContext(Dispatchers.IO) {
                VRetrofit.service.checkMarketState(versionCode)
            }

            // execute gets a success lambda and a failure lambda and decides which one runs.
            response.execute(
                {
                    marketData.value = response.data
                }, {
                    onFailure(response.msg, response.code, TYPE_CHECK_MARKET)
                }
            )
        }
    }

    fun getLabels() {
        onLaunch(TYPE_LABEL) {
            val response: ApiResponse<List<QALabel>> = withContext(Dispatchers.IO) {
                VRetrofit.service.getLabels("2")
            }

            response.execute(
                {
                    labelData.value = response.data
                }, {
                    onFailure(response.msg, response.code, TYPE_LABEL)
                }
            )
        }
    }

    fun skip(code: String) {
        onLaunch(TYPE_SKIP) {
            val response: ApiResponse<EmptyBean> = withContext(Dispatchers.IO) {
                VRetrofit.service.skip(code)
            }

            response.execute(
                {
                    skipData.value = response.data
                }, {
                    onFailure(response.msg, response.code, TYPE_SKIP)
                }
            )
        }
    }

    fun commit(file: MultipartBody) {
        // commit uses tag 0 for launch and failure, not one of the companion constants.
        onLaunch(0) {
            val response: ApiResponse<EmptyBean> = withContext(Dispatchers.IO) {
                VRetrofit.service.saveLabel(file)
            }

            response.execute(
                {
                    commitData.value = response.data
                }, {
                    onFailure(response.msg, response.code, 0)
                }
            )
        }
    }
}
