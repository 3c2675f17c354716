/*
 * Sends an exit-room request for a patient on a background thread, then either publishes the
 * response data through exitData or passes the response message and code to onFailure.
 */
package com.milavel.medicine.ui.user.viewmodel

import androidx.lifecycle.MutableLiveData
import com.milavel.base.basic.BaseViewModel
import com.milavel.base.bean.EmptyBean
import com.milavel.base.bean.execute
import com.milavel.medicine.net.VRetrofit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class CallViewModel : BaseViewModel() {

    val exitData = MutableLiveData<EmptyBean>()
    fun exit(roomId:String,patientId:String){
        onLaunch(0) {
            // The request runs on the IO dispatcher so that the network wait does not block the
            // thread that launched the coroutine.
            val response = withContext(Dispatchers.IO) {
                VRetrofit.service.exitRoom(roomId,patientId)
            }

            response.execute(
                {
                    exitData.value = response.data
                },
                {
                    onFailure(response.msg, response.code, 0)
                }
            )
        }
    }
}
