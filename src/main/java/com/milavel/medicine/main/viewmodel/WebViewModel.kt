/*
 * Requests an authorization code of a given type over the network and publishes the response data
 * to observers through healthAuth, reporting errors under the TYPE_HEALTH_AUTH tag.
 */
package com.milavel.medicine.main.viewmodel

import androidx.lifecycle.MutableLiveData
import com.milavel.base.basic.BaseViewModel
import com.milavel.base.bean.execute
import com.milavel.medicine.main.bean.HealthAuthResult
import com.milavel.medicine.net.VRetrofit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Des: webview  ViewModel
 */
class WebViewModel : BaseViewModel() {
    val healthAuth = MutableLiveData<HealthAuthResult>()

    /**
     * 获取授权码
     */
    fun getAuth(type: String) {
        onLaunch(TYPE_HEALTH_AUTH) {
            // The call runs on the IO dispatcher, then resumes in the launching coroutine's
            // context, where healthAuth.value is set.
            val response = withContext(Dispatchers.IO) { VRetrofit.service.getUserAuth(type) }
            execute(response, {
                healthAuth.value = response.data
            }, {
                onFailure(response.msg, response.code, TYPE_HEALTH_AUTH)
            })
        }
    }

    companion object {
        /**
         * Tag passed to both onLaunch and onFailure so errors can be matched to this request.
         */
        const val TYPE_HEALTH_AUTH = 3
    }
}
