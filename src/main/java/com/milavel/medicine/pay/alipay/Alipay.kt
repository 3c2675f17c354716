/*
 * PayTask.payV2 blocks until the Alipay flow ends, so it runs on a new thread. The outcome is
 * handled on the main looper, where the toasts and the EventBus post happen.
 */
package com.milavel.medicine.pay.alipay

import android.app.Activity
import android.os.Handler
import android.os.Looper
import com.alipay.sdk.app.PayTask
import com.milavel.base.bean.PayResultEvent
import com.milavel.base.utils.SimpleToast
import org.greenrobot.eventbus.EventBus

/**
 * Pays a server-signed order string with the Alipay SDK off the main thread. Status "9000" posts
 * PayResultEvent(true); "6001" (cancelled) and any other status only tell the user, so the order
 * stays as the server has it.
 */
class Alipay(private val activity: Activity) {

    fun payV2(orderInfo: String) {
        Thread {
            val result = PayTask(activity).payV2(orderInfo, true)
            // A missing status reads as null and falls through to the failure toast.
            val status = result["resultStatus"]
            Handler(Looper.getMainLooper()).post {
                when (status) {
                    "9000" -> EventBus.getDefault().post(PayResultEvent(true))
                    "6001" -> SimpleToast.show("支付已取消")
                    else -> SimpleToast.show("支付失败")
                }
            }
        }.start()
    }
}
