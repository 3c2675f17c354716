/*
 * Handles the IM client sign-in for screens. huanXinRegister fetches the chat account from the
 * server through onLaunch, and getLoginObservable signs in with that account, answering through
 * LiveData. loginData instead reports the state that auto login already reached and makes no
 * network call.
 */
package com.milavel.medicine.main.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.hyphenate.EMCallBack
import com.hyphenate.EMError
import com.hyphenate.chat.EMClient
import com.hyphenate.easeim.EaseApplication
import com.hyphenate.easeim.EaseHelper
import com.hyphenate.easeim.common.net.Resource
import com.hyphenate.easeui.domain.EaseUser
import com.milavel.base.basic.BaseViewModel
import com.milavel.base.bean.execute
import com.milavel.base.config.AccountHelper
import com.milavel.medicine.main.bean.HuanXinInfo
import com.milavel.medicine.net.VRetrofit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MultipartBody

/** The chat (Huanxin IM) sign-in: the chat account the server hands out, and signing in to the IM client with it. */
open class HXViewModel : BaseViewModel() {

    companion object {
        /**
         * Tags this request both in onLaunch and in onFailure.
         */
        const val TYPE_HX_REGISTER = 0x50
    }

    /** The sign-in that auto login made, as it stands now: success(true) while signed in, else an error. */
    val loginData: LiveData<Resource<Boolean>>
        get() {
            val client = EMClient.getInstance()
            // A fresh LiveData holding one value is built on every read, so observers see the
            // state at the moment of reading and never a later change.
            return MutableLiveData(
                if (EaseHelper.getInstance().autoLogin && client.isLoggedInBefore) {
                    // Conversations are loaded only on the signed-in branch.
                    client.chatManager().loadAllConversations()
                    Resource.success(true)
                } else {
                    Resource.error(EMError.USER_NOT_LOGIN, "聊天未登录")
                }
            )
        }

    /** Asks the server for the signed-in account's chat account; callback gets it on success. */
    fun huanXinRegister(callback: (HuanXinInfo) -> Unit) {
        onLaunch(TYPE_HX_REGISTER) {
            val body = MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("uid", AccountHelper.getUserId())
                .build()
            // The network call runs on the IO dispatcher; the reply is handled back in the
            // coroutine's own context.
            val response = withContext(Dispatchers.IO) {
                VRetrofit.service.huanXinRegister(body)
            }
            // execute runs the first block for a successful response and the second otherwise; a
            // failure reports the server's message and code under TYPE_HX_REGISTER.
            response.execute({
                callback(response.data)
            }, {
                onFailure(response.msg, response.code, TYPE_HX_REGISTER)
            })
        }
    }

    /** Signs in to the IM client (the account is kept for auto login once accepted); the result is loading, then the user or the error. */
    fun getLoginObservable(username: String, password: String): LiveData<Resource<EaseUser>> {
        val out = MutableLiveData<Resource<EaseUser>>(Resource.loading(null))
        val helper = EaseHelper.getInstance()
        // The helper is initialised before each login so emClient is ready to use.
        helper.init(EaseApplication.getInstance())
        helper.emClient.login(username, password, object : EMCallBack {
            // These callbacks arrive on the IM client's own threads, hence postValue rather than
            // setting the value directly.
            override fun onSuccess() {
                // The name and password are saved only after the IM server has accepted them.
                helper.model.setCurrentUserName(username)
                helper.model.setCurrentUserPwd(password)
                helper.emClient.chatManager().loadAllConversations()
                out.postValue(Resource.success(EaseUser(username)))
            }

            override fun onError(code: Int, error: String?) {
                out.postValue(Resource.error(code, error))
            }
        })
        return out
    }
}
