/*
 * Asks the service for the supplementary check of a patient and type, off the main thread, and
 * publishes the result to observers through one LiveData. A successful response stores its data,
 * which may be null, in that LiveData. A failed one passes its message and code to onFailure with
 * the same 0 that was given to onLaunch.
 */
package com.milavel.medicine.ui.healthclock.viewmodel

import androidx.lifecycle.MutableLiveData
import com.milavel.base.basic.BaseViewModel
import com.milavel.base.bean.execute
import com.milavel.medicine.net.VRetrofit
import com.milavel.medicine.ui.healthclock.bean.CheckSupplementary
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class HealthClockCheckViewModel : BaseViewModel() {

    private val checkSupplementary = MutableLiveData<CheckSupplementary?>()
    /**
     * Returns the mutable holder itself, so callers can observe it and also write to it.
     */
    fun getCheckSupplementary(): MutableLiveData<CheckSupplementary?> {
        return checkSupplementary
    }

    fun checkSupplementary(patient_id: String, type: String) {
        onLaunch(0) {
            val response =
                withContext(Dispatchers.IO) { VRetrofit.service.checkSupplementary(patient_id, type) }
            response.execute(
                {
                    checkSupplementary.value = response.data
                },
                {
                    onFailure(response.msg, response.code, 0)
                }
            )
        }
    }

}
