/*
 * Wraps the EMClient singleton for the app. init starts the SDK and may sign in again with the
 * name and password that EaseModel keeps through PreferenceManager; logout clears both. The stored
 * autoLogin flag links the two: init tries a sign-in only while it is true, and both a failed
 * sign-in and a successful logout turn it off.
 */
package com.hyphenate.easeim

import android.content.Context
import com.hyphenate.EMCallBack
import com.hyphenate.chat.EMClient
import com.hyphenate.chat.EMOptions
import com.hyphenate.easeim.common.model.EaseModel
import com.hyphenate.easeim.common.utils.PreferenceManager
import timber.log.Timber

/** Sets up the IM client, signs the saved chat account back in, and signs it out. */
class EaseHelper private constructor() {

    val model = EaseModel()

    val emClient: EMClient
        get() = EMClient.getInstance()

    /** The signed-in chat user name, or null. */
    val currentUser: String?
        get() = emClient.currentUser

    /** Whether the app has signed in to chat before and should do so again by itself. */
    var autoLogin: Boolean
        get() = PreferenceManager.getInstance().autoLogin
        set(value) {
            PreferenceManager.getInstance().autoLogin = value
        }

    /**
     * Initialises the client once; then, with auto login on, it signs the saved account back in (as the SDK does at its start with
     * the session it keeps).
     */
    fun init(context: Context) {
        // Once the SDK reports itself initialised, later calls return here, so the sign-in attempt
        // below runs at most once per SDK start.
        if (emClient.isSdkInited) return
        emClient.init(context.applicationContext, EMOptions().apply { setAutoLogin(true) })
        val name = model.getCurrentUsername()
        // Skips when no name is saved (getCurrentUsername turns null into "") or when the SDK
        // already has that same user signed in.
        if (autoLogin && name.isNotEmpty() && emClient.currentUser != name) {
            emClient.login(name, model.getCurrentUserPwd(), object : EMCallBack {
                override fun onSuccess() {
                    emClient.chatManager().loadAllConversations()
                }

                override fun onError(code: Int, error: String?) {
                    Timber.d("环信自动登录失败$code,$error")
                    // Stops later launches from retrying with the saved account until something
                    // sets autoLogin to true again.
                    autoLogin = false
                }
            })
        }
    }

    /** Signs out of chat; auto login is turned off and the saved account forgotten. */
    fun logout(unbindDeviceToken: Boolean, callback: EMCallBack?) {
        emClient.logout(unbindDeviceToken, object : EMCallBack {
            override fun onSuccess() {
                autoLogin = false
                model.setCurrentUserName(null)
                model.setCurrentUserPwd(null)
                callback?.onSuccess()
            }

            override fun onError(code: Int, error: String?) {
                callback?.onError(code, error)
            }
        })
    }

    companion object {
        private val instance = EaseHelper()

        @JvmStatic
        fun getInstance(): EaseHelper = instance
    }
}
