package com.milavel.medicine.ui

import android.app.Activity
import android.app.Application
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.milavel.base.config.AccountHelper
import com.milavel.medicine.net.VRetrofit
import com.milavel.stub.server.StubServer
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** What the content tests share: one stand-in server, a logged-in user, waiting and finding views. */
object ContentKit {

    private val started: StubServer by lazy { StubServer.start(0) }

    /** The stand-in server; each use points the app at it again, since other test classes start their own. */
    val server: StubServer
        get() = started.also { System.setProperty("medicine.server", it.baseUrl()) }

    private var phoneNo = 13900000700L

    /** A fresh account, logged in through the app's login call. */
    fun login() {
        server.baseUrl()
        val app: Application = RuntimeEnvironment.getApplication()
        AccountHelper.instances = null
        AccountHelper.init(app)
        val phone = (phoneNo++).toString()
        server.addUser(phone, "123456")
        val pwd = server.rows("users").first { it.get("phone").asString == phone }.get("pwd").asString
        val user = runBlocking { VRetrofit.service.login(phone, pwd) }.data
        AccountHelper.login(user)
    }

    fun logout() {
        server.baseUrl()
        AccountHelper.instances = null
        AccountHelper.init(RuntimeEnvironment.getApplication())
        AccountHelper.clearUserCache()
    }

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    fun waitFor(what: String, cond: () -> Boolean) {
        val end = System.currentTimeMillis() + 5000
        while (!cond() && System.currentTimeMillis() < end) {
            idle()
            Thread.sleep(20)
        }
        idle()
        assertTrue(what, cond())
    }

    fun toast(): String? = ShadowToast.getTextOfLatestToast()?.toString()

    /** The views under [root], depth first. */
    fun views(root: View): List<View> =
        if (root is ViewGroup) listOf(root) + (0 until root.childCount).flatMap { views(root.getChildAt(it)) }
        else listOf(root)

    fun Activity.allViews() = views(window.decorView)

    /** Clicks the first view whose text is [text]. */
    fun Activity.clickText(text: String) =
        allViews().first { it is TextView && it.text?.toString() == text }.performClick()

    fun Activity.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)

    fun Activity.texts(): List<String> = allViews().filterIsInstance<TextView>().mapNotNull { it.text?.toString() }

    /** A bare host for a fragment the tests open on its own. */
    fun host(fragment: Fragment): FragmentActivity {
        val a = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        a.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        idle()
        return a
    }
}
