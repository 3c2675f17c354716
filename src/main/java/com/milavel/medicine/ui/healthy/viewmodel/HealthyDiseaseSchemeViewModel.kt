/*
 * Fetches one disease-scheme record by its xq_id and hands it to detailData for observers. The
 * network call runs on the IO dispatcher inside onLaunch, and any failure is reported under the
 * DETAIL_INFO tag.
 */
package com.milavel.medicine.ui.healthy.viewmodel

import androidx.lifecycle.MutableLiveData
import com.milavel.base.basic.BaseViewModel
import com.milavel.base.bean.execute
import com.milavel.medicine.net.VRetrofit
import com.milavel.medicine.ui.healthy.bean.HealthyDiseaseSchemeBean
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class HealthyDiseaseSchemeViewModel : BaseViewModel(){

   companion object{
        /**
         * Request tag given to both onLaunch and onFailure, so that a failure can be matched to
         * this detail request.
         */
        const val DETAIL_INFO = 0X01
    }

    val detailData = MutableLiveData<HealthyDiseaseSchemeBean>()

    fun getHealthyDiseaseScheme(xq_id:String){
        onLaunch(DETAIL_INFO){
            val response = withContext(Dispatchers.IO){
                VRetrofit.service.getHealthyDiseaseScheme(xq_id)
            }
            response.execute({
                // This assignment runs after withContext returns, so it happens in onLaunch's
                // coroutine context and not on the IO dispatcher.
                detailData.value = response.data
            }){
                onFailure(response.msg,response.code, DETAIL_INFO)
            }
        }
    }


}
