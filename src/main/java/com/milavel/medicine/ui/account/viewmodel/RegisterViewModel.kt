/*
 * Runs four account requests (SMS code, code registration, password recovery, password change).
 * Each one starts through onLaunch with its own type constant and calls the service on the IO
 * dispatcher. It then passes the response to execute with two lambdas: one posts data.data to that
 * request's LiveData, the other sends msg and code to onFailure with the same constant.
 */
package com.milavel.medicine.ui.account.viewmodel

import androidx.lifecycle.MutableLiveData
import com.milavel.base.basic.BaseViewModel
import com.milavel.base.bean.EmptyBean
import com.milavel.base.bean.execute
import com.milavel.base.config.User
import com.milavel.medicine.net.VRetrofit
import com.milavel.medicine.ui.account.bean.SmsBean
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MultipartBody

class RegisterViewModel : BaseViewModel() {

    /**
     * Each request passes one constant to both onLaunch and onFailure, so the two calls carry
     * matching tags.
     */
    companion object {
        val TYPE_SMS = 1
        val TYPE_SMS_REGISTER = 2             // 验证码注册
        val TYPE_FIND_PWD = 3             // 找回密码
        val TYPE_UPGRADE_PWD = 4          //  修改密码
    }

    val success = MutableLiveData<User>()
    val sms = MutableLiveData<SmsBean>()
    val find = MutableLiveData<EmptyBean>()                     //  找回密码结果观察
    val upgradePwd = MutableLiveData<EmptyBean>()                     //  修改密码结果观察

    /**
     * 验证码
     */
    fun sms(phone: String, type: String) {
        onLaunch(TYPE_SMS) {
            // withContext resumes on the launching coroutine's dispatcher, so the LiveData
            // assignment below does not run on IO.
            val data = withContext(Dispatchers.IO) {
                VRetrofit.service.loginSms(phone, type)
            }
            execute(data, {
                sms.value = data.data
            }, {
                onFailure(data.msg, data.code, TYPE_SMS)
            })
        }
    }

    /**
     * 验证码注册
     */
    fun register(file: MultipartBody) {
        // A successful registration publishes a User through success.
        onLaunch(TYPE_SMS_REGISTER) {
            val data = withContext(Dispatchers.IO) {
                VRetrofit.service.register(file)
            }
            execute(data, {
                success.value = data.data
            }, {
                onFailure(data.msg, data.code, TYPE_SMS_REGISTER)
            })
        }
    }

    //  找回密码
    fun findPwd(file: MultipartBody) {
        onLaunch(TYPE_FIND_PWD) {
            val data = withContext(Dispatchers.IO) {
                VRetrofit.service.findPwd(file)
            }
            execute(data, {
                find.value = data.data
            }, {
                onFailure(data.msg, data.code, TYPE_FIND_PWD)
            })
        }
    }

    //  修改密码
    fun upgradePwd(file: MultipartBody) {
        // The function shares its name with the upgradePwd LiveData, and Kotlin allows this
        // because one is a property and one is a function.
        onLaunch(TYPE_UPGRADE_PWD) {
            val data = withContext(Dispatchers.IO) {
                VRetrofit.service.upgradePwd(file)
            }
            execute(data, {
                upgradePwd.value = data.data
            }, {
                onFailure(data.msg, data.code, TYPE_UPGRADE_PWD)
            })
        }
    }


}
