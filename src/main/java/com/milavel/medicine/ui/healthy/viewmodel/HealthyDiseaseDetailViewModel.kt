/*
 * Fetches one disease detail record and the user's health authorization, running each request on
 * the IO dispatcher and posting a successful payload to its LiveData field. A failed response goes
 * to onFailure with a request code, so an observer can tell which request failed.
 */
package com.milavel.medicine.ui.healthy.viewmodel

import androidx.lifecycle.MutableLiveData
import com.milavel.base.basic.BaseViewModel
import com.milavel.base.bean.execute
import com.milavel.base.config.AccountHelper
import com.milavel.medicine.main.bean.HealthAuthResult
import com.milavel.medicine.net.VRetrofit
import com.milavel.medicine.ui.healthy.bean.HealthyDiseaseDetailBean
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class HealthyDiseaseDetailViewModel : BaseViewModel() {

    val detailData: MutableLiveData<HealthyDiseaseDetailBean> = MutableLiveData()
    val healthAuth: MutableLiveData<HealthAuthResult> = MutableLiveData()

    fun getHealthyDiseaseDetail(id: String) {
        onLaunch(DETAIL_INFO) {
            val response = withContext(Dispatchers.IO) {
                // The current user id is sent with the record id.
                VRetrofit.service.getHealthyDiseaseDetail(id, AccountHelper.getUserId())
            }
            response.execute({
                detailData.value = response.data
            }, {
                onFailure(response.msg, response.code, DETAIL_INFO)
            })
        }
    }

    fun getAuth(type: String) {
        onLaunch(TYPE_HEALTH_AUTH) {
            val response = withContext(Dispatchers.IO) {
                VRetrofit.service.getUserAuth(type)
            }
            response.execute({
                healthAuth.value = response.data
            }, {
                onFailure(response.msg, response.code, TYPE_HEALTH_AUTH)
            })
        }
    }

    /**
     * These codes are passed to onLaunch and onFailure to tag each request, so they must stay
     * distinct (1 and 3).
     */
    companion object {
        const val DETAIL_INFO = 0x01

        const val TYPE_HEALTH_AUTH = 0x3
    }
}
