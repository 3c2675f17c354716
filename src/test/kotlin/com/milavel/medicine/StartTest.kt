/*
 * Drives LaunchActivity and MainActivity under Robolectric and checks where each leads by reading
 * the next started intent. The launch tests differ only in the stored first_install value. When it
 * is missing (-1), the rules dialog appears; when it equals the app's version code, launch goes
 * straight to MainActivity. The tab tests click NavigationButtons and check the selection, the
 * visible fragments, the toast and the start of the login screen. ContentKit.login switches the
 * app onto its signed-in path partway through.
 */
package com.milavel.medicine

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.view.View
import android.widget.TextView
import com.milavel.base.config.AccountHelper
import com.milavel.base.utils.SharedPreferencesHelper
import com.milavel.base.utils.TDevice
import com.milavel.medicine.main.nav.NavigationButton
import com.milavel.medicine.main.tabs.MsgTabFragment
import com.milavel.medicine.main.tabs.ShopTabFragment
import com.milavel.medicine.ui.ContentKit
import com.milavel.medicine.ui.ContentKit.idle
import com.milavel.medicine.ui.ContentKit.toast
import com.milavel.medicine.ui.ContentKit.waitFor
import com.milavel.medicine.ui.account.activity.GatherActivity
import com.milavel.medicine.ui.account.activity.SmsLoginActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** Launch and first run, the bottom tabs, and the main screen's background checks. */
@RunWith(RobolectricTestRunner::class)
class StartTest {

    /**
     * This is a getter, so each use asks Robolectric for the current test's application.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    @get:Rule
    val fresh = ContentKit.Fresh()

    private fun ruleDialog(): Dialog? = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing && it.findViewById<View>(R.id.tvSure) != null }

    /**
     * nextStartedActivity removes the intent it returns, so a second call for the same activity
     * sees only a later start, or null.
     */
    private fun started(activity: Activity): Intent? = shadowOf(activity).nextStartedActivity

    @Test
    fun firstRunShowsRulesThenTheGuideThenTheQuestionnaire() {
        val launch = Robolectric.buildActivity(LaunchActivity::class.java).setup().get()
        waitFor("rule dialog") { ruleDialog() != null }
        ruleDialog()!!.findViewById<View>(R.id.tvSure).performClick()
        waitFor("guide opened") { launch.isFinishing }
        assertEquals(LaucherGuiderActivity::class.java.name, started(launch)!!.component!!.className)
        // Accepting the rules stores the current version code under first_install; -1 is only the
        // default for a missing key.
        assertEquals(TDevice.getVersionCode(app), SharedPreferencesHelper[app, "first_install", -1])

        // The guide is built from its class rather than from launch's intent, so it starts with a
        // default intent.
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
        // idle first runs pending main-thread tasks, so a start that was posted for later would
        // still show up in the null check below.
        idle()
        assertEquals(null, started(launch))
        // With nothing stored, the first-run path (rules, then guide) stays in place for the next
        // launch.
        assertEquals(-1, SharedPreferencesHelper[app, "first_install", -1])
    }

    @Test
    fun laterRunGoesStraightToMain() {
        // Storing the current version code marks this version as already run, which is the branch
        // that skips the rules dialog.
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
        // Home is selected from the start, without any click.
        assertTrue(nav(main, R.id.nav_item_home).isSelected)
        nav(main, R.id.nav_item_mall).performClick()
        idle()
        assertTrue(nav(main, R.id.nav_item_mall).isSelected)
        assertTrue(main.supportFragmentManager.fragments.any { it is ShopTabFragment && it.isVisible })

        nav(main, R.id.nav_item_notice).performClick()
        idle()
        // Without a login, the message tab shows this toast and starts SmsLoginActivity through
        // the application, which is why the intent is read from the application shadow. The tab
        // also stays unselected.
        assertEquals("请先登录", toast())
        assertEquals(SmsLoginActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
        assertFalse(nav(main, R.id.nav_item_notice).isSelected)

        ContentKit.login()
        nav(main, R.id.nav_item_notice).performClick()
        idle()
        assertTrue(main.supportFragmentManager.fragments.any { it is MsgTabFragment && it.isVisible })
    }

    @Test
    fun mainRefreshesTheUserAndShowsTheUnreadCount() {
        ContentKit.login()
        val before = AccountHelper.getUser().nickname
        // Overwrites the cached nickname, so only a fresh user fetch by MainActivity can bring
        // back the original value.
        AccountHelper.updateUserCache(AccountHelper.getUser().apply { nickname = "stale" })
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        waitFor("user refreshed") { AccountHelper.getUser().nickname == before }
        val dot = nav(main, R.id.nav_item_notice).findViewById<TextView>(R.id.nav_tv_dot)
        waitFor("unread count") { dot.visibility == View.VISIBLE }
        // The dot's text must parse as an integer; non-numeric text would throw
        // NumberFormatException from toInt rather than fail the assert.
        assertTrue(dot.text.toString().toInt() > 0)
    }
}
