/*
 * Runs the login screen's network requests. Each public method starts a coroutine through
 * onLaunch, tagged with a TYPE_ constant, and makes its VRetrofit call on Dispatchers.IO. It then
 * hands the response to execute. The success branch writes the response data to one of three
 * LiveData fields. The failure branch sends the message and code to onFailure with the same tag.
 */
package com.milavel.medicine.ui.account.viewmodel

import androidx.lifecycle.MutableLiveData
import com.milavel.base.basic.BaseViewModel
import com.milavel.base.bean.execute
import com.milavel.base.config.User
import com.milavel.medicine.net.VRetrofit
import com.milavel.medicine.ui.account.bean.SmsBean
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MultipartBody

class LoginViewModel : BaseViewModel() {


    /**
     * Filled by both login and smsLogin_, so an observer cannot tell which request produced the
     * user.
     */
    val success = MutableLiveData<User>()
    val sms = MutableLiveData<SmsBean>()
    val smsLogin = MutableLiveData<User>()

    fun login(phone: String, pwd: String) {
        // The value is set after withContext returns, so it is assigned in the coroutine's
        // launching context, not on the IO thread.
        onLaunch(TYPE_LOGIN, block = {
            val it = withContext(Dispatchers.IO) {
                VRetrofit.service.login(phone, pwd)
            }
            it.execute({
                success.value = it.data
            }, {
                onFailure(it.msg, it.code, type = TYPE_LOGIN)
            })
        })
    }

    fun sms(phone: String, type: String) {
        onLaunch(TYPE_SMS, block = {
            val it = withContext(Dispatchers.IO) {
                VRetrofit.service.loginSms(phone, type)
            }
            it.execute({
                sms.value = it.data
            }, {
                onFailure(it.msg, it.code, type = TYPE_SMS)
            })
        })
    }


    /**
     * Unlike smsLogin, this sends the returned user to success rather than smsLogin.
     */
    fun smsLogin_(file: MultipartBody) {
        onLaunch(TYPE_SMS_LOGIN_, block = {
            val it = withContext(Dispatchers.IO) {
                VRetrofit.service.smsLogin_(file)
            }
            it.execute({
                success.value = it.data
            }, {
                onFailure(it.msg, it.code, type = TYPE_SMS_LOGIN_)
            })
        })
    }


    fun smsLogin(file: MultipartBody) {
        onLaunch(TYPE_SMS_LOGIN, block = {
            val it = withContext(Dispatchers.IO) {
                VRetrofit.service.smsLogin(file)
            }
            it.execute({
                smsLogin.value = it.data
            }, {
                onFailure(it.msg, it.code, type = TYPE_SMS_LOGIN)
            })
        })
    }

    /**
     * Tags passed to onLaunch and onFailure. Each method uses its own distinct value, so a failure
     * can be matched to its request.
     */
    companion object {
        const val TYPE_LOGIN = 1
        const val TYPE_SMS = 2
        const val TYPE_SMS_LOGIN = 3
        const val TYPE_SMS_LOGIN_ = 4
    }
}
