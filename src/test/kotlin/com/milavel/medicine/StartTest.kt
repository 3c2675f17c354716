package com.milavel.medicine

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import com.milavel.base.config.AccountHelper
import com.milavel.base.utils.SharedPreferencesHelper
import com.milavel.base.utils.TDevice
import com.milavel.medicine.main.nav.NavigationButton
import com.milavel.medicine.main.tabs.MsgTabFragment
import com.milavel.medicine.main.tabs.ShopTabFragment
import com.milavel.medicine.net.VRetrofit
import com.milavel.medicine.ui.account.activity.GatherActivity
import com.milavel.medicine.ui.account.activity.SmsLoginActivity
import com.milavel.stub.server.StubServer
import kotlinx.coroutines.runBlocking
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** L1 launch and first run, L2 bottom tabs, L3 the main screen's background checks. */
@RunWith(RobolectricTestRunner::class)
class StartTest {

    companion object {
        private lateinit var server: StubServer

        @BeforeClass
        @JvmStatic
        fun startServer() {
            server = StubServer.start(0)
            System.setProperty("medicine.server", server.baseUrl())
        }

        @AfterClass
        @JvmStatic
        fun stopServer() = server.stop()

        fun waitFor(what: String, cond: () -> Boolean) {
            val end = System.currentTimeMillis() + 8000
            while (!cond() && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle()
                Thread.sleep(20)
            }
            shadowOf(Looper.getMainLooper()).idle()
            assertTrue(what, cond())
        }
    }

    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun loggedOut() {
        AccountHelper.instances = null
        AccountHelper.init(app)
        AccountHelper.clearUserCache()
    }

    private fun ruleDialog(): Dialog? = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing && it.findViewById<View>(R.id.tvSure) != null }

    private fun started(activity: Activity): Intent? = shadowOf(activity).nextStartedActivity

    @Test
    fun firstRunShowsRulesThenTheGuideThenTheQuestionnaire() {
        val launch = Robolectric.buildActivity(LaunchActivity::class.java).setup().get()
        waitFor("rule dialog") { ruleDialog() != null }
        ruleDialog()!!.findViewById<View>(R.id.tvSure).performClick()
        waitFor("guide opened") { launch.isFinishing }
        assertEquals(LaucherGuiderActivity::class.java.name, started(launch)!!.component!!.className)
        assertEquals(TDevice.getVersionCode(app), SharedPreferencesHelper[app, "first_install", -1])

        val guide = Robolectric.buildActivity(LaucherGuiderActivity::class.java).setup().get()
        guide.findViewById<View>(R.id.tv_guide_skip).performClick()
        assertEquals(GatherActivity::class.java.name, started(guide)!!.component!!.className)
    }

    @Test
    fun refusingTheRulesQuitsAndKeepsTheFirstRun() {
        val launch = Robolectric.buildActivity(LaunchActivity::class.java).setup().get()
        waitFor("rule dialog") { ruleDialog() != null }
        ruleDialog()!!.findViewById<View>(R.id.tvCancel).performClick()
        assertTrue(launch.isFinishing)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(null, started(launch))
        assertEquals(-1, SharedPreferencesHelper[app, "first_install", -1])
    }

    @Test
    fun laterRunGoesStraightToMain() {
        SharedPreferencesHelper[app, "first_install"] = TDevice.getVersionCode(app)
        val launch = Robolectric.buildActivity(LaunchActivity::class.java).setup().get()
        waitFor("main opened") { launch.isFinishing }
        assertEquals(MainActivity::class.java.name, started(launch)!!.component!!.className)
        assertFalse(ruleDialog() != null)
    }

    private fun nav(main: MainActivity, id: Int) = main.findViewById<NavigationButton>(id)

    @Test
    fun tabsSwitchAndTheMessageTabNeedsALogin() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        assertTrue(nav(main, R.id.nav_item_home).isSelected)
        nav(main, R.id.nav_item_mall).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(nav(main, R.id.nav_item_mall).isSelected)
        assertTrue(main.supportFragmentManager.fragments.any { it is ShopTabFragment && it.isVisible })

        nav(main, R.id.nav_item_notice).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast())
        assertEquals(SmsLoginActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
        assertFalse(nav(main, R.id.nav_item_notice).isSelected)

        login("13900000001")
        nav(main, R.id.nav_item_notice).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(main.supportFragmentManager.fragments.any { it is MsgTabFragment && it.isVisible })
    }

    private fun login(phone: String) {
        server.addUser(phone, "secret1")
        val user = runBlocking { VRetrofit.service.login(phone, "secret1") }.data
        assertTrue(AccountHelper.login(user))
    }

    @Test
    fun mainRefreshesTheUserAndShowsTheUnreadCount() {
        login("13900000002")
        val before = AccountHelper.getUser().nickname
        AccountHelper.updateUserCache(AccountHelper.getUser().apply { nickname = "stale" })
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        waitFor("user refreshed") { AccountHelper.getUser().nickname == before }
        val dot = nav(main, R.id.nav_item_notice).findViewById<TextView>(R.id.nav_tv_dot)
        waitFor("unread count") { dot.visibility == View.VISIBLE }
        assertTrue(dot.text.toString().toInt() > 0)
    }
}
