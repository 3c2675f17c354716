/*
 * Entry point for sharing and WeChat login. with wraps an activity, and useWechat gives a builder
 * bound to an app id. Each of that builder's calls goes through send, which checks the WeChat app
 * and registers the app id before building and sending the request. Callback reports the outcome
 * of handing the request over.
 */
package com.milavel.base.share

import android.app.Activity
import android.graphics.BitmapFactory
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.tencent.tauth.IUiListener
import com.tencent.tauth.UiError

/**
 * Third-party login and sharing: WeChat through its open SDK; the QQ SDK is not in this build, so
 * a QQ share reports an error to its listener.
 */
class OpenBuilder private constructor(private val activity: Activity) {

    interface Callback {
        fun onSuccess(success: Boolean)
        fun onFailed()
    }

    companion object {
        @JvmStatic
        fun with(activity: Activity) = OpenBuilder(activity)
    }

    fun useWechat(appId: String) = WechatBuilder(activity, appId)

    fun useTencent(appId: String) = TencentBuilder()

    class WechatBuilder(private val activity: Activity, private val appId: String) {
        // Created once per builder from the activity and the app id; the third argument turns on
        // the SDK's signature check.
        private val api = WXAPIFactory.createWXAPI(activity, appId, true)

        private fun send(callback: Callback, request: () -> com.tencent.mm.opensdk.modelbase.BaseReq) {
            // A missing WeChat app or a failed registration fails at once, before the request is
            // built.
            if (!api.isWXAppInstalled || !api.registerApp(appId)) {
                callback.onFailed()
                return
            }
            // onSuccess follows sendReq's return value, so it means the request was sent, not that
            // the user finished the action.
            if (api.sendReq(request())) callback.onSuccess(true) else callback.onFailed()
        }

        /** Asks WeChat for an authorisation code; the answer comes back to the app's .wxapi.WXEntryActivity. */
        fun login(callback: Callback) = send(callback) {
            // state comes back with the answer, so the receiver can match the answer to this
            // request.
            SendAuth.Req().apply { scope = "snsapi_userinfo"; state = "login" }
        }

        fun shareSession(share: Share, callback: Callback) = share(share, SendMessageToWX.Req.WXSceneSession, callback)

        fun shareTimeLine(share: Share, callback: Callback) = share(share, SendMessageToWX.Req.WXSceneTimeline, callback)

        private fun share(share: Share, target: Int, callback: Callback) = send(callback) {
            val message = WXMediaMessage(WXWebpageObject(share.url)).apply {
                title = share.title
                // summary wins; description is used only when summary is null.
                description = share.summary ?: share.description
                // thumbBitmap wins; otherwise the picture is decoded from bitmapResID.
                setThumbImage(share.thumbBitmap ?: BitmapFactory.decodeResource(activity.resources, share.bitmapResID))
            }
            SendMessageToWX.Req().apply {
                // The millisecond time makes each transaction id distinct.
                transaction = "share" + System.currentTimeMillis()
                this.message = message
                scene = target
            }
        }
    }

    class TencentBuilder {
        fun share(share: Share, listener: IUiListener, callback: Callback) {
            // Always reports an error and a failure; nothing is shared.
            listener.onError(UiError())
            callback.onFailed()
        }
    }
}
