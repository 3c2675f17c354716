/*
 * Robolectric tests of the settings screen, signing out, deleting the account, feedback and the
 * help centre, checking results in server rows and toasts. Settings actions depend on the login
 * state: logged out, the push switch sends the user to SmsLoginActivity. Signing out and deleting
 * the account both open a confirm dialog, which confirm() answers by clicking its text. Their
 * screen update comes on the main looper after a delay, so the tests idle it before checking.
 */
package com.milavel.medicine.ui.user

import android.content.Intent
import android.os.Looper
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.google.android.flexbox.FlexboxLayout
import com.milavel.base.config.AccountHelper
import com.milavel.base.view.BottomLineEditText
import com.milavel.medicine.R
import com.milavel.medicine.ui.ContentKit
import com.milavel.medicine.ui.ContentKit.tap
import com.milavel.medicine.ui.ContentKit.shown
import com.milavel.medicine.ui.ContentKit.find
import com.milavel.medicine.ui.ContentKit.list
import com.milavel.medicine.ui.ContentKit.server
import com.milavel.medicine.ui.ContentKit.toast
import com.milavel.medicine.ui.ContentKit.waitFor
import com.milavel.medicine.ui.account.activity.SmsLoginActivity
import com.milavel.medicine.ui.user.activity.FeedbackActivity
import com.milavel.medicine.ui.user.activity.HelpActivity
import com.milavel.medicine.ui.user.activity.SettingActivity
import com.milavel.medicine.ui.user.bean.HelpBean
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** Settings (push switch), log out, delete account, feedback and the help centre. */
@RunWith(RobolectricTestRunner::class)
class MeSettingsTest {

    @get:Rule
    val fresh = ContentKit.Fresh()

    @Test
    fun pushSwitchIsStoredOnTheServer() {
        // loginUser returns the account, whose id picks its users row below.
        val user = ContentKit.loginUser()
        val activity = Robolectric.buildActivity(SettingActivity::class.java).setup().get()
        // Tapping the push switch once must store push 0 for this user on the server.
        tap(activity.shown(R.id.iv_push), "消息推送")
        waitFor("push switch stored") {
            server.rows("users").first { it.get("id").asString == user.id }.get("push")?.asInt == 0
        }
    }

    @Test
    fun pushSwitchAsksALoggedOutUserToLogIn() {
        ContentKit.logout()
        val activity = Robolectric.buildActivity(SettingActivity::class.java).setup().get()
        // Both the toast and the login screen are checked straight after the click, with no wait.
        activity.findViewById<android.view.View>(R.id.iv_push).performClick()
        assertEquals("请先登录", toast())
        assertEquals(SmsLoginActivity::class.java.name, shadowOf(activity).nextStartedActivity.component?.className)
    }

    private fun confirm() {
        // This takes the most recent dialog Robolectric has recorded, so confirm() must follow the
        // click that opened it.
        val dialog = ShadowDialog.getLatestDialog()
        // The confirm button is found by its text in the dialog's view tree; the !! fails the test
        // when no such view exists.
        find(dialog.window!!.decorView) { it is TextView && it.text.toString() == "确定" }!!.performClick()
    }

    @Test
    fun logoutAfterConfirmSignsOut() {
        ContentKit.login()
        val activity = Robolectric.buildActivity(SettingActivity::class.java).setup().get()
        val logout = activity.findViewById<android.view.View>(R.id.bt_logout)
        assertEquals(android.view.View.VISIBLE, logout.visibility)
        logout.performClick()
        confirm()
        // AccountHelper already reports no login right after confirming, before the looper is
        // idled.
        assertFalse(AccountHelper.isLogin())
        // The screen updates once the cached user is seen gone, 200 ms later.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
        assertEquals("退出成功", toast())
        // The logout button is hidden once the screen has updated.
        assertEquals(android.view.View.GONE, logout.visibility)
    }

    @Test
    fun deleteAccountRemovesItOnTheServer() {
        val user = ContentKit.loginUser()
        val activity = Robolectric.buildActivity(SettingActivity::class.java).setup().get()
        activity.findViewById<android.view.View>(R.id.tv_logoff).performClick()
        confirm()
        // Deletion also ends the login, but not at once, so the logout is waited for.
        waitFor("logged out") { !AccountHelper.isLogin() }
        // The same 300 ms idle as for logout lets the screen update before the toast is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
        assertEquals("注销成功", toast())
        // The account's users row is gone from the server.
        assertTrue(server.rows("users").none { it.get("id").asString == user.id })
    }

    @Test
    fun feedbackIsSentWithItsTypeAndChecksItsFields() {
        ContentKit.login()
        val activity = Robolectric.buildActivity(FeedbackActivity::class.java).setup().get()
        val submit = find(activity.window.decorView) { it is Button && it.text == "提交" }!!
        // Fields are checked in order, type first and then the description; each press stops at
        // the first one missing.
        submit.performClick()
        assertEquals("请选择反馈问题类型", toast())
        // The second type chip, at index 1, is stored as typeId "2".
        activity.findViewById<FlexboxLayout>(R.id.flex_type).getChildAt(1).performClick()
        submit.performClick()
        assertEquals("请输入问题描述", toast())
        activity.findViewById<BottomLineEditText>(R.id.et_content).setText("页面打不开")
        activity.findViewById<EditText>(R.id.et_phone).setText("13900000001")
        submit.performClick()
        waitFor("feedback stored") { server.rows("feedback").isNotEmpty() }
        val row = server.rows("feedback")[0]
        assertEquals("2", row.get("typeId").asString)
        assertEquals("页面打不开", row.get("content").asString)
        // A successful submit closes the feedback screen.
        waitFor("feedback screen closed") { activity.isFinishing }
        assertEquals("提交成功", toast())
    }

    @Test
    fun helpCentreListsTheServersEntries() {
        // No login is made here; the list comes from the server's help entries.
        val activity = Robolectric.buildActivity(HelpActivity::class.java).setup().get()
        waitFor("help listed") { (list(activity)?.count ?: 0) > 0 }
        assertEquals("如何预约医生？", (list(activity)!!.getItem(0) as HelpBean).title)
    }
}
