/*
 * Each account screen registers its own receiver in initWidget and drops it in onDestroy, so the
 * finish-all broadcast reaches just the account screens that are still alive.
 */
package com.milavel.medicine.ui.account.activity

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import com.milavel.base.basic.BaseViewModel
import com.milavel.medicine.config.BaseVMActivity

/**
 * Base of the account screens (login, register, passwords, binding a phone). When one of them
 * logs the user in it calls sendLocalReceiver(): every open account screen then closes, so the
 * user returns to the screen that asked for the login.
 */
abstract class AccountBaseActivity<VM : BaseViewModel> : BaseVMActivity<VM>() {

    private var mReceiver: BroadcastReceiver? = null

    override fun initWidget() {
        super.initWidget()
        registerLocalReceiver()
    }

    private fun registerLocalReceiver() {
        // A second registration would leave the first receiver registered after onDestroy.
        if (mReceiver != null) return
        val receiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent?) {
                if (ACTION_ACCOUNT_FINISH_ALL == intent?.action) {
                    finish()
                }
            }
        }
        val filter = IntentFilter(ACTION_ACCOUNT_FINISH_ALL)
        // RECEIVER_NOT_EXPORTED exists from API 33; it keeps broadcasts sent by other apps out of
        // this receiver.
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED)
        } else {
            registerReceiver(receiver, filter)
        }
        mReceiver = receiver
    }

    /** Tells every open account screen (this one included) that the login is done. */
    protected fun sendLocalReceiver() {
        // setPackage limits delivery to this app's own receivers.
        sendBroadcast(Intent(ACTION_ACCOUNT_FINISH_ALL).setPackage(packageName))
    }

    override fun onDestroy() {
        super.onDestroy()
        mReceiver?.let { unregisterReceiver(it) }
        // Cleared so that a repeated onDestroy does not unregister twice, which would throw.
        mReceiver = null
    }

    companion object {
        const val ACTION_ACCOUNT_FINISH_ALL = "com.milavel.medicine.action.account.finish.all"
    }
}
