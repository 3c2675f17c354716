package com.milavel.medicine.ui

import android.os.Looper
import com.milavel.base.config.AccountHelper
import com.milavel.medicine.net.VRetrofit
import com.milavel.stub.server.StubServer
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertTrue
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** What the content tests share: one stand-in server, a logged-in user and waiting on the main looper. */
object ContentKit {

    val server: StubServer by lazy {
        StubServer.start(0).also { System.setProperty("medicine.server", it.baseUrl()) }
    }

    private var phoneNo = 13900000700L

    /** A fresh account, logged in through the app's login call. */
    fun login() {
        server.baseUrl()
        AccountHelper.instances = null
        AccountHelper.init(RuntimeEnvironment.getApplication())
        val phone = (phoneNo++).toString()
        server.addUser(phone, "123456")
        val pwd = server.rows("users").first { it.get("phone").asString == phone }.get("pwd").asString
        AccountHelper.login(runBlocking { VRetrofit.service.login(phone, pwd) }.data)
    }

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Idles the main looper until [cond] holds, for at most 5 s. */
    fun waitFor(what: String, cond: () -> Boolean) {
        val end = System.currentTimeMillis() + 5000
        while (!cond() && System.currentTimeMillis() < end) {
            idle()
            Thread.sleep(20)
        }
        idle()
        assertTrue(what, cond())
    }
}
