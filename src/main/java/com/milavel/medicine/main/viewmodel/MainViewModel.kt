/*
 * Fetches version info, system messages and the current user over the network, runs each request
 * on the IO dispatcher, then publishes the result to LiveData or a callback. Every request starts
 * through onLaunch with a TYPE_ tag. Failures go through onFailure, which sets mException with
 * that tag and the response code.
 */
package com.milavel.medicine.main.viewmodel

import androidx.lifecycle.MutableLiveData
import com.milavel.base.bean.ErrorBean
import com.milavel.base.bean.Version
import com.milavel.base.bean.execute
import com.milavel.base.config.AccountHelper
import com.milavel.base.config.User
import com.milavel.base.utils.SimpleToast
import com.milavel.medicine.net.VRetrofit
import com.milavel.medicine.ui.msg.bean.DoctorChatInfo
import com.milavel.medicine.ui.msg.bean.GroupInfo
import com.milavel.medicine.ui.msg.bean.PatientInfo
import com.milavel.medicine.ui.msg.bean.SystemMsg
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class MainViewModel : HXViewModel() {

    companion object {
        /**
         * The TYPE_ values tag each request so that observers of mException can tell which call
         * failed.
         */
        const val TYPE_UPDATE = 0x01
        const val TYPE_USER = 0x02
        const val TYPE_DOCTOR = 0x03
        const val TYPE_MSG = 0x04
        const val TYPE_HX = 0x05
    }

    // 版本
    val updateData = MutableLiveData<Version>()

    val patientData = MutableLiveData<PatientInfo>()

    val doctorData = MutableLiveData<DoctorChatInfo>()

    // 系统消息
    val msgData = MutableLiveData<MutableList<SystemMsg>>()

    val groupData = MutableLiveData<GroupInfo>()

    /**
     * Requests system messages with the fixed argument "2" and copies the returned data into a new
     * mutable list before posting it.
     */
    fun getMsgData_2() {
        onLaunch(TYPE_MSG) {
            val response = withContext(Dispatchers.IO) {
                VRetrofit.service.getSystemMsgs("2")
            }
            execute(response, {
                msgData.value = response.data.toMutableList()
            }, {
                onFailure(response.msg, response.code, TYPE_MSG)
            })
        }
    }

    fun checkUpdate(device: String, type: String) {
        onLaunch(TYPE_UPDATE) {
            val response = withContext(Dispatchers.IO) {
                VRetrofit.service.checkUpdate(device, type)
            }
            execute(response, {
                updateData.value = response.data
            }, {
                onFailure(response.msg, response.code, TYPE_UPDATE)
            })
        }
    }

    /**
     * Hands the user to the callback instead of LiveData, so the result is not replayed to later
     * observers.
     */
    fun myUserInfo(Callback: (user: User) -> Unit) {
        onLaunch(TYPE_USER) {
            val response = withContext(Dispatchers.IO) {
                VRetrofit.service.myUserInfo(AccountHelper.getUserId())
            }
            execute(response, {
                Callback.invoke(response.data)
            }, {
                onFailure(response.msg, response.code, TYPE_USER)
            })
        }
    }

    override fun onFailure(msg: String, code: Int, type: Int) {
        // No toast is shown for the coroutine cancellation text or for any message-request
        // failure, but mException is still set in every case.
        if (msg != "Job was cancelled" && type != TYPE_MSG) {
            SimpleToast.show(msg)
        }
        mException.value = ErrorBean(type, code)
    }

}
