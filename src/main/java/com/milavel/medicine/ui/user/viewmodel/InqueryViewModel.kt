/*
 * Runs start and quit calls for an order code on Dispatchers.IO, then hands each response to
 * execute, which fills startData or quitData or reports onFailure.
 */
package com.milavel.medicine.ui.user.viewmodel

import androidx.lifecycle.MutableLiveData
import com.milavel.base.basic.BaseViewModel
import com.milavel.base.bean.EmptyBean
import com.milavel.base.bean.execute
import com.milavel.medicine.net.VRetrofit
import com.milavel.medicine.ui.user.bean.StartResult
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class InqueryViewModel :BaseViewModel(){
    companion object{
        /**
         * Tags passed to both onLaunch and onFailure, so a failure can be traced to the request
         * that caused it.
         */
        const val TYPE_START = 1
        const val TYPE_QUIT = 2
    }

    val startData = MutableLiveData<StartResult>()
    val quitData = MutableLiveData<EmptyBean>()



    fun start(orderCode:String){
        onLaunch(TYPE_START) {
            val response = withContext(Dispatchers.IO) { VRetrofit.service.addJoin(orderCode) }
            // On failure, the server's msg and code are forwarded unchanged.
            execute(response, { startData.value = response.data },{onFailure(response.msg,response.code, TYPE_START)})
        }

    }

    fun quit(orderCode:String){
        onLaunch(TYPE_QUIT) {
            val response = withContext(Dispatchers.IO) { VRetrofit.service.quitJoin(orderCode) }
            execute(response, { quitData.value = response.data },{onFailure(response.msg,response.code, TYPE_QUIT)})
        }
    }
}
