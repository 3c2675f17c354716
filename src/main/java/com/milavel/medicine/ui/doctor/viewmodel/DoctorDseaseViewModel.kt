/*
 * Fetches a list of QALabel entries from getKeshis with the argument "2" and publishes it through
 * typeData for observers.
 */
package com.milavel.medicine.ui.doctor.viewmodel

import androidx.lifecycle.MutableLiveData
import com.milavel.base.basic.BaseViewModel
import com.milavel.base.bean.ApiResponse
import com.milavel.base.bean.execute
import com.milavel.medicine.net.VRetrofit
import com.milavel.medicine.ui.qa.bean.QALabel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class DoctorDseaseViewModel :BaseViewModel() {
    val typeData = MutableLiveData<List<QALabel>>()
    fun getType() {
        onLaunch(0) {
            // Only the network call runs on Dispatchers.IO; withContext hands its result back to
            // the coroutine started by onLaunch.
            val response : ApiResponse<List<QALabel>> = withContext(Dispatchers.IO) {
                VRetrofit.service.getKeshis("2")
            }
            response.execute ({
                typeData.value = response.data
            },{
                // On failure the message and code go to onFailure, and typeData keeps its previous
                // value.
                onFailure(response.msg,response.code,0)
            })
        }
    }
}
