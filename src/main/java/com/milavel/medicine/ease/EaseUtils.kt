/*
 * Wraps the chat SDK for the app: initialisation, login, logout, fetching the current user's
 * profile, and opening a chat. login stores the user name and password in the helper's model and
 * then calls EMClient.login. On success it runs the caller's callback, then opens the local
 * database for the current user and loads all conversations. Login and logout failures are only
 * logged, so their callbacks run only on success. setUserInfo fetches the current user's nickname
 * and avatar and stores the non-empty ones in PreferenceManager.
 */
package com.milavel.medicine.ease

import android.content.Context
import com.hyphenate.EMCallBack
import com.hyphenate.EMValueCallBack
import com.hyphenate.chat.EMClient
import com.hyphenate.chat.EMUserInfo
import com.hyphenate.easeim.EaseApplication
import com.hyphenate.easeim.EaseHelper
import com.hyphenate.easeim.common.db.WestDbHelper
import com.hyphenate.easeim.common.utils.PreferenceManager
import com.hyphenate.easeim.section.chat.activity.ChatActivity
import com.milavel.medicine.config.AppContext
import timber.log.Timber

object EaseUtils {

    fun init(context: Context){
        // The helper is set up here only when autoLogin is true; otherwise login sets it up.
        if (EaseHelper.getInstance().autoLogin){
            EaseHelper.getInstance().init(context)

        }

    }

    /**
     * 登录
     */
    fun login(userName: String,pwd: String,function: () -> Unit){
        // login initialises the helper on every call with the application instance, without the
        // autoLogin check.
        EaseHelper.getInstance().init( EaseApplication.getInstance())
        EaseHelper.getInstance().model.setCurrentUserName(userName)
        EaseHelper.getInstance().model.setCurrentUserPwd(pwd)
        EMClient.getInstance().login(userName, pwd, object : EMCallBack {
            override fun onSuccess() {
                Timber.d("环信登录成功")
                // The caller's function runs before the database is opened and before
                // conversations are loaded.
                function.invoke()


                WestDbHelper.getInstance(AppContext.getInstance()).initDb(EaseHelper.getInstance().currentUser)
                EaseHelper.getInstance().emClient.chatManager().loadAllConversations()
            }

            // Only logged, so the caller's function is never invoked on a failed login.
            override fun onError(code: Int, error: String?) {
                Timber.d("环信登录错误$code,$error")
            }

            override fun onProgress(progress: Int, status: String?) {
                Timber.d("环信登录进度$progress,$status")
            }
        })
    }
    /**
     * fetch current user's nickname and avatar and store them locally
     */
    fun setUserInfo(){
        val ss = arrayOf(EMClient.getInstance().currentUser)
        val types = arrayOf(EMUserInfo.EMUserInfoType.NICKNAME,
            EMUserInfo.EMUserInfoType.AVATAR_URL)
        EMClient.getInstance().userInfoManager().fetchUserInfoByAttribute(ss, types, object : EMValueCallBack<Map<String, EMUserInfo>> {
            override fun onSuccess(userInfos: Map<String, EMUserInfo>) {
                val info = userInfos[EMClient.getInstance().currentUser]
                // Missing or empty values leave the stored value unchanged. For example, an empty
                // nickname keeps the previous one.
                if (info?.nickname != null && info.nickname.length > 0) {
                    PreferenceManager.getInstance().currentUserNick = info.nickname
                }
                if (info?.avatarUrl != null && info.avatarUrl.length > 0) {
                    PreferenceManager.getInstance().currentUserAvatar = info.avatarUrl
                }
            }

            // Fetch errors are ignored, so the previously stored profile stays in place.
            override fun onError(error: Int, errorMsg: String) {
            }
        })
    }

    fun setNickname(nickname:String,function: () -> Unit){
    }
    fun setFace(faceUrl:String){
    }

    fun intoChat(mContext: Context, conversationId:String, chatType:Int, showType:Int){
        // An empty conversationId opens nothing and reports nothing.
        if (conversationId.isNotEmpty()){
            ChatActivity.actionStart(mContext,conversationId,chatType, showType)
        }
    }
    /**
     * 登出
     */
    fun logout(function: () -> Unit){
        EaseHelper.getInstance().logout(true, object : EMCallBack {
            override fun onSuccess() {
                Timber.e("环信退出登录成功")
                // Runs only on success; onError and onProgress only write to the log.
                function.invoke()
            }

            override fun onProgress(progress: Int, status: String) {
                Timber.d("环信退出登录进度$progress,$status")

            }

            override fun onError(code: Int, message: String) {  Timber.d("环信退出登录失败$code,$message")
            }
        })
    }
    fun connectStatus(function: () -> Unit){
    }
}
