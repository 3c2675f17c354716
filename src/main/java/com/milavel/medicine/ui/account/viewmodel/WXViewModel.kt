/*
 * Runs four account requests (SMS code, third-party login, merge, password set) and publishes each
 * successful result to its own LiveData. Each method follows one path: onLaunch with a type tag,
 * the service call inside withContext(Dispatchers.IO), then res.execute with a success branch and
 * a failure branch.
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

class WXViewModel : BaseViewModel() {

    companion object{
        /**
         * Each tag is passed to both onLaunch and onFailure, so a failure can be matched to the
         * request that raised it.
         */
        val TYPE_LOGIN = 0x01
        val TYPE_MERGE = 0x02
        val TYPE_SET = 0x03
        val TYPE_SMS = 0x04
    }

    /**
     * Each LiveData receives res.data only on the success branch of execute.
     */
    val loginData : MutableLiveData<User> = MutableLiveData()
    val mergeData : MutableLiveData<User> = MutableLiveData()
    val setData : MutableLiveData<User> = MutableLiveData()
    val sms : MutableLiveData<SmsBean> = MutableLiveData()

    fun sms(phone : String, type : String){
        onLaunch(TYPE_SMS){
            // The service call runs on IO, and its response comes back to the launching coroutine
            // before any LiveData is set.
            val res = withContext(Dispatchers.IO){
                VRetrofit.service.loginSms(phone, type)
            }
            res.execute({
                sms.value = res.data
            },{
                onFailure(res.msg, res.code, TYPE_SMS)
            })
        }
    }

    fun login( unionId : String){
        onLaunch(TYPE_LOGIN){
            val res = withContext(Dispatchers.IO){
                VRetrofit.service.thirdLogin(unionId)
            }
            res.execute({
                loginData.value = res.data
            },{
                onFailure(res.msg, res.code, TYPE_LOGIN)
            })
        }
    }

    /**
     * The multipart body is sent as-is, so the caller must build its parts.
     */
    fun merge( file : MultipartBody){
        onLaunch(TYPE_MERGE){
            val res = withContext(Dispatchers.IO){
                VRetrofit.service.thirdMerge(file)
            }
            res.execute({
                mergeData.value = res.data
            },{
                onFailure(res.msg, res.code, TYPE_MERGE)
            })
        }
    }

    fun setPwd( file : MultipartBody){
        onLaunch(TYPE_SET){
            val res = withContext(Dispatchers.IO){
                VRetrofit.service.thirdSet(file)
            }
            res.execute({
                setData.value = res.data
            },{
                onFailure(res.msg, res.code, TYPE_SET)
            })
        }
    }


}
