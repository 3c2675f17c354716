/*
 * Fetches the user's authorization for a given type off the main thread, publishes the result in
 * healthAuth, and passes any failure message and code to onFailure.
 */
package com.milavel.medicine.ui.healthy.viewmodel

import androidx.lifecycle.MutableLiveData
import com.milavel.base.basic.BaseViewModel
import com.milavel.base.bean.execute
import com.milavel.medicine.main.bean.HealthAuthResult
import com.milavel.medicine.net.VRetrofit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class CheckAllocationViewModel : BaseViewModel() {
    val healthAuth = MutableLiveData<HealthAuthResult>()

    fun getAuth(type: String) {
        onLaunch(0) {
            val result = withContext(Dispatchers.IO) {
                VRetrofit.service.getUserAuth(type)
            }
            result.execute (
                {
                    // withContext(Dispatchers.IO) returns to the coroutine's own dispatcher, and
                    // setting value rather than posting it needs that dispatcher to be the main
                    // thread.
                    healthAuth.value = result.data
                },
                {
                    onFailure(result.msg, result.code, 0)
                }
                    )
        }
    }
}
