/*
 * Loads the patient record for the user id held by AccountHelper and publishes it through selfData
 * for observers; getData is the only entry point and each call issues a fresh request.
 */
package com.milavel.medicine.ui.medicalrecords.viewmodel

import androidx.lifecycle.MutableLiveData
import com.milavel.base.basic.BaseViewModel
import com.milavel.base.bean.execute
import com.milavel.base.config.AccountHelper
import com.milavel.medicine.net.VRetrofit
import com.milavel.medicine.ui.medicalrecords.bean.PatientBean
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class SelfMRViewModel : BaseViewModel() {


    val selfData = MutableLiveData<PatientBean>()

    fun getData() {
        onLaunch(0) {
            // The network call runs on the IO dispatcher, and its result comes back to the
            // launching coroutine, where selfData.value is set.
            val withContext = withContext(Dispatchers.IO) {
                VRetrofit.service.getSelfPatient(AccountHelper.getUserId())
            }
            // execute takes a success block and a failure block; on failure the response's msg and
            // code go to onFailure and selfData keeps its old value.
            withContext.execute({
                selfData.value = withContext.data
            }, {
                onFailure(withContext.msg, withContext.code, 0)
            })
        }
    }

}
