package com.milavel.medicine.ui.shop

import android.app.Application
import android.os.Looper
import android.widget.Toast
import com.milavel.base.config.AccountHelper
import com.milavel.base.utils.SimpleToast
import com.milavel.medicine.net.VRetrofit
import com.milavel.stub.server.StubServer
import kotlinx.coroutines.runBlocking
import org.junit.AfterClass
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** The shop area's tests: a fresh stand-in server per class, a logged-in account per test. */
abstract class ShopTestBase {

    companion object {
        lateinit var server: StubServer
        private var phoneNo = 13700000100L

        @BeforeClass
        @JvmStatic
        fun startServer() {
            server = StubServer.start(0)
            System.setProperty("medicine.server", server.baseUrl())
        }

        @AfterClass
        @JvmStatic
        fun stopServer() = server.stop()
    }

    protected val app: Application = RuntimeEnvironment.getApplication()
    protected lateinit var uid: String

    @Before
    fun login() {
        AccountHelper.instances = null
        AccountHelper.init(app)
        // SimpleToast makes its one toast with null text, which the test toast shadow rejects:
        // hand it a toast of this test's application.
        SimpleToast::class.java.getDeclaredField("mToast").apply { isAccessible = true }
            .set(SimpleToast, Toast.makeText(app, "", Toast.LENGTH_SHORT))
        val phone = (phoneNo++).toString()
        uid = server.addUser(phone, "123456")
        val user = runBlocking { VRetrofit.service.login(phone, "123456") }.data
        assertTrue(AccountHelper.login(user))
    }

    protected fun idle() = shadowOf(Looper.getMainLooper()).idle()

    protected fun waitFor(what: String, cond: () -> Boolean) {
        val end = System.currentTimeMillis() + 5000
        while (!cond() && System.currentTimeMillis() < end) {
            idle()
            Thread.sleep(20)
        }
        idle()
        assertTrue(what, cond())
    }

    protected fun toast(): String? = ShadowToast.getTextOfLatestToast()

    protected fun mine(table: String) = server.rows(table).filter { it.get("uid")?.asString == uid }

    /** A cart line of goods [goodsId] for the logged-in user, through the app's own service. */
    protected fun addToCart(goodsId: String, num: Int) =
        runBlocking { VRetrofit.service.addCart(goodsId, num.toString(), "") }
}
