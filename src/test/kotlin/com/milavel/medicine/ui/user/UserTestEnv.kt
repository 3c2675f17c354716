package com.milavel.medicine.ui.user

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.milavel.base.basic.BaseRecyclerAdapter
import com.milavel.base.config.AccountHelper
import com.milavel.base.config.User
import com.milavel.medicine.net.VRetrofit
import com.milavel.stub.server.StubServer
import kotlinx.coroutines.runBlocking
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The back-end stand-in and a signed-in account for the Me-area tests. */
object UserTestEnv {

    fun start(): StubServer = StubServer.start(0).also { System.setProperty("medicine.server", it.baseUrl()) }

    /** Registers [phone] on the stand-in and signs in through the app's own login call. */
    fun login(server: StubServer, phone: String = "13900000001"): User {
        server.addUser(phone, "abc123")
        AccountHelper.instances = null
        AccountHelper.init(RuntimeEnvironment.getApplication())
        val user = runBlocking { VRetrofit.service.login(phone, "abc123") }.data
        AccountHelper.login(user)
        return user
    }

    fun logout() {
        AccountHelper.instances = null
        AccountHelper.init(RuntimeEnvironment.getApplication())
        AccountHelper.clearUserCache()
    }

    /** Idles the main looper until [cond] holds (at most 5 s). */
    fun waitFor(cond: () -> Boolean): Boolean {
        val end = System.currentTimeMillis() + 5000
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            if (cond()) return true
            Thread.sleep(20)
        }
        shadowOf(Looper.getMainLooper()).idle()
        return cond()
    }

    /** The first list of the screen whose adapter is one of the app's list adapters. */
    fun list(activity: Activity): BaseRecyclerAdapter<*>? = find(activity.window.decorView) {
        (it as? RecyclerView)?.adapter is BaseRecyclerAdapter<*>
    }?.let { (it as RecyclerView).adapter as BaseRecyclerAdapter<*> }

    fun find(view: View, test: (View) -> Boolean): View? {
        if (view.isShown && test(view)) return view
        if (view is ViewGroup) for (i in 0 until view.childCount) find(view.getChildAt(i), test)?.let { return it }
        return null
    }
}
