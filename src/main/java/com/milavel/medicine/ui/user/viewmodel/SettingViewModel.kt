/*
 * Sends two account requests from the settings screen, account logoff and the push-notification
 * switch, each inside onLaunch with the network call moved to the IO dispatcher. A successful
 * response's data is posted to that request's LiveData for the UI to observe. A failure goes to
 * onFailure with the server message and code, plus a type constant telling which request failed.
 */
package com.milavel.medicine.ui.user.viewmodel

import androidx.lifecycle.MutableLiveData
import com.milavel.base.basic.BaseViewModel
import com.milavel.base.bean.EmptyBean
import com.milavel.base.bean.execute
import com.milavel.base.config.AccountHelper
import com.milavel.medicine.net.VRetrofit
import com.milavel.medicine.ui.user.bean.SetPushBean
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class SettingViewModel : BaseViewModel() {
    /**
     * These constants tag each request in both onLaunch and onFailure, so a handler can tell
     * logoff and push results apart.
     */
    companion object {
        val TYPE_LOGOFF = 1
        val TYPE_PUSH = 2
    }

    val logOffData = MutableLiveData<EmptyBean>()
    val pushSwitchData = MutableLiveData<SetPushBean>()

    fun logoff() {
        onLaunch(TYPE_LOGOFF) {
            val response = withContext(Dispatchers.IO) {
                VRetrofit.service.logoff(phone = AccountHelper.getUser().phone.toString())
            }
            response.execute({
                logOffData.value = response.data
            }, {
                onFailure(response.msg, response.code, TYPE_LOGOFF)
            })
        }
    }

    fun pushSwitch(status: Int) {
        onLaunch(TYPE_PUSH) {
            // The status is passed to the server unchanged, with no check on its value here.
            val response = withContext(Dispatchers.IO) {
                VRetrofit.service.pushSwitch(uid = AccountHelper.getUserId(), status = status)
            }
            response.execute({
                pushSwitchData.value = response.data
            }, {
                onFailure(response.msg, response.code, TYPE_PUSH)
            })
        }
    }

}
