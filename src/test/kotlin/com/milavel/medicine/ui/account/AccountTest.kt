/*
 * Robolectric tests of the account screens: SMS login, password login, two-step registration,
 * password recovery, the open SDK login with phone binding, setting and changing a password, and
 * the profile form. Each test types into real activities and waits with waitFor for answers that
 * arrive asynchronously. It checks the outcome on screen, through toasts, started activities and
 * finishing, and in ContentKit's server rows, which the tests also seed directly. Phones come from
 * ContentKit.newPhone, and server.addUser seeds an existing account.
 */
package com.milavel.medicine.ui.account

import android.app.Activity
import android.app.Application
import android.app.DatePickerDialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView
import com.milavel.base.config.AccountHelper
import com.milavel.medicine.MainActivity
import com.milavel.medicine.R
import com.milavel.medicine.ui.ContentKit
import com.milavel.medicine.ui.ContentKit.click
import com.milavel.medicine.ui.ContentKit.idle
import com.milavel.medicine.ui.ContentKit.layOutScreen
import com.milavel.medicine.ui.ContentKit.onScreen
import com.milavel.medicine.ui.ContentKit.server
import com.milavel.medicine.ui.ContentKit.shown
import com.milavel.medicine.ui.ContentKit.tap
import com.milavel.medicine.ui.ContentKit.toast
import com.milavel.medicine.ui.ContentKit.type
import com.milavel.medicine.ui.ContentKit.waitFor
import com.milavel.medicine.ui.account.activity.FindPwdActivity
import com.milavel.medicine.ui.account.activity.GatherActivity
import com.milavel.medicine.ui.account.activity.LoginActivity
import com.milavel.medicine.ui.account.activity.RegisterActivity
import com.milavel.medicine.ui.account.activity.SetPwdActivity
import com.milavel.medicine.ui.account.activity.SmsLoginActivity
import com.milavel.medicine.ui.account.activity.UpgradePwdActivity
import com.milavel.medicine.ui.account.activity.WXMergeActivity
import com.milavel.medicine.ui.account.viewmodel.LoginViewModel
import com.milavel.medicine.wxapi.WXEntryActivity
import com.tencent.mm.opensdk.channel.MMessageActV2
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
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
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class AccountTest {

    private val app: Application = RuntimeEnvironment.getApplication()

    @get:Rule
    val fresh = ContentKit.Fresh()

    /**
     * Reads the stored password of the first users row with that phone. It throws if no row has
     * the phone, and tests compare it exactly as typed.
     */
    private fun pwdOf(phone: String) = server.rows("users").first { it.get("phone").asString == phone }.get("pwd").asString

    /** Asks for a code on the screen's bt_sms and types the code the server issued. */
    private fun Activity.smsCode(phone: String) {
        click(R.id.bt_sms)
        // The code request is answered asynchronously, so the code is read only once the server
        // has issued one for this phone.
        waitFor("code sent") { server.lastSmsCode(phone) != null }
        type(R.id.et_sms, server.lastSmsCode(phone)!!)
    }

    /** The answer the open SDK's app delivers to the app's WXEntryActivity after an authorisation. */
    private fun wechatAnswer(code: String): Intent {
        val bundle = Bundle()
        // The response is written in the open SDK's bundle form, with success, the given code and
        // the state login. It is then sent to this app's package as the SDK's app would do.
        SendAuth.Resp().apply { errCode = BaseResp.ErrCode.ERR_OK; this.code = code; state = "login" }.toBundle(bundle)
        MMessageActV2.send(app, MMessageActV2.Args().apply {
            targetPkgName = app.packageName
            content = "weixin://sendresp?appid=" + WXEntryActivity.APP_ID
            token = "com.tencent.mm.openapi.token"
            this.bundle = bundle
        })
        // The chat app adds its token key when it delivers the answer.
        return shadowOf(app).nextStartedActivity.putExtra("wx_token_key", "com.tencent.mm.openapi.token")
    }

    @Test
    fun smsLoginRegistersUnknownPhone() {
        val phone = ContentKit.newPhone()
        val a = Robolectric.buildActivity(SmsLoginActivity::class.java).setup().get()
        // Ticking the agreement box comes first: left unticked, asking for a code shows a dialog
        // and sends none, as smsLoginChecks shows.
        a.findViewById<CheckBox>(R.id.tv_protocal).isChecked = true
        a.type(R.id.et_phone, phone)
        a.smsCode(phone)
        assertTrue(a.findViewById<View>(R.id.bt_login).isEnabled)
        a.click(R.id.bt_login)
        // The server answers 10046 for an unknown phone; the screen then registers it, with a
        // password of its own rather than one the app holds for every such account.
        waitFor("logged in") { AccountHelper.isLogin() }
        // The generated password is held to the same 6 to 16 length the password screen enforces.
        assertTrue(pwdOf(phone).length in 6..16)
        assertFalse(pwdOf(phone) == "abcd123456")
        assertEquals(phone, AccountHelper.getUser().phone)
        assertTrue(ShadowToast.showedToast("登录成功"))
        // The screen returns RESULT_OK to its caller and closes.
        assertEquals(Activity.RESULT_OK, shadowOf(a).resultCode)
        assertTrue(a.isFinishing)
    }

    @Test
    fun smsLoginChecks() {
        val phone = ContentKit.newPhone()
        server.addUser(phone, "abc12345")
        val a = Robolectric.buildActivity(SmsLoginActivity::class.java).setup().get()
        a.type(R.id.et_phone, phone)
        a.click(R.id.bt_sms)
        // With the agreement unticked, a dialog appears and the server issues no code.
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        assertEquals(null, server.lastSmsCode(phone))
        a.findViewById<CheckBox>(R.id.tv_protocal).isChecked = true
        // Once the box is ticked, an empty phone and a five-digit one are each refused by a toast
        // before any request.
        a.type(R.id.et_phone, "")
        a.click(R.id.bt_sms)
        assertEquals("请输入手机号", toast())
        a.type(R.id.et_phone, "12345")
        a.click(R.id.bt_sms)
        assertEquals("手机号格式不正确", toast())
        // There is no code yet, so login stays disabled.
        assertFalse(a.findViewById<View>(R.id.bt_login).isEnabled)
        a.type(R.id.et_phone, phone)
        a.smsCode(phone)
        // A second request right after the first is refused by the screen with a toast.
        a.click(R.id.bt_sms)
        assertEquals("别激动,休息一下呗!", toast())
        val code = server.lastSmsCode(phone)!!
        // Picks a code sure to differ from the issued one: if the server sent 000000 the test
        // types 111111, otherwise 000000.
        a.type(R.id.et_sms, if (code == "000000") "111111" else "000000")
        a.click(R.id.bt_login)
        // The answer to the code request may land after this one: wait for the toast, not the latest.
        waitFor("wrong code answered") { ShadowToast.showedToast("验证码错误") }
        assertFalse(AccountHelper.isLogin())
        a.type(R.id.et_sms, code)
        a.click(R.id.bt_login)
        waitFor("logged in") { AccountHelper.isLogin() }
        // An SMS login of an existing account keeps its password.
        assertEquals("abc12345", pwdOf(phone))
    }

    @Test
    fun passwordLogin() {
        val phone = ContentKit.newPhone()
        server.addUser(phone, "abc12345")
        val sms = Robolectric.buildActivity(SmsLoginActivity::class.java).setup().get()
        // The SMS screen's link starts LoginActivity, which is built from that very intent; sms
        // stays open until the login is done.
        sms.click(R.id.tv_sms_register)
        val a = Robolectric.buildActivity(LoginActivity::class.java, shadowOf(sms).nextStartedActivity).setup().get()
        a.findViewById<CheckBox>(R.id.tv_protocal).isChecked = true
        a.type(R.id.et_phone, phone)
        // A three-letter password fails the local format check, so the toast comes at once with no
        // request.
        a.type(R.id.et_pwd, "abc")
        a.click(R.id.bt_login)
        assertEquals("密码格式为6-16位数字，字母或符号", toast())
        a.type(R.id.et_pwd, "abc123456")
        a.click(R.id.bt_login)
        // A well-formed but wrong password goes to the server, hence the wait.
        waitFor("wrong password answered") { toast() == "密码错误" }
        assertFalse(AccountHelper.isLogin())
        a.type(R.id.et_pwd, "abc12345")
        a.click(R.id.bt_login)
        waitFor("logged in") { AccountHelper.isLogin() }
        assertTrue(ShadowToast.showedToast("登录成功"))
        // Every open account screen closes once the login is done.
        idle()
        assertTrue(a.isFinishing)
        assertTrue(sms.isFinishing)
    }

    /** Lays [a] out: it shows [shown] and not [hidden] (one step of a two-step form at a time). */
    private fun step(a: Activity, shown: Int, hidden: Int) {
        // layOutScreen gives the decor view a real size, so onScreen can tell which step is
        // visible; the other step is not shown at all.
        a.window.decorView.layOutScreen()
        assertTrue(a.findViewById<View>(shown).onScreen())
        assertFalse(a.findViewById<View>(hidden).isShown)
    }

    @Test
    fun registerInTwoSteps() {
        val phone = ContentKit.newPhone()
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        // LoginActivity's register button starts RegisterActivity, which is built here from the
        // started intent.
        login.click(R.id.bt_register)
        val a = Robolectric.buildActivity(RegisterActivity::class.java, shadowOf(login).nextStartedActivity).setup().get()
        a.findViewById<CheckBox>(R.id.tv_protocal).isChecked = true
        a.type(R.id.et_phone, phone)
        a.smsCode(phone)
        // The code is taken on the first step, together with the phone; bt_next moves on to the
        // password step.
        step(a, R.id.et_phone, R.id.et_pwd)
        tap(a.shown(R.id.bt_next), "下一步")
        step(a, R.id.et_pwd, R.id.et_phone)
        a.type(R.id.et_pwd, "pass1234")
        a.type(R.id.et_ok_pwd, "pass12345")
        // Differing passwords are refused locally with a toast.
        tap(a.shown(R.id.bt_commit), "注册")
        assertEquals("两次密码输入不一致", toast())
        a.type(R.id.et_ok_pwd, "pass1234")
        a.click(R.id.bt_commit)
        waitFor("registered") { AccountHelper.isLogin() }
        assertTrue(ShadowToast.showedToast("注册成功"))
        // Registration stores the password exactly as typed in both fields.
        assertEquals("pass1234", pwdOf(phone))
    }

    @Test
    fun findPasswordSetsNewOne() {
        val phone = ContentKit.newPhone()
        server.addUser(phone, "old12345")
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        // The forgot link starts FindPwdActivity, which, like registration, takes phone and code
        // first and then the new password.
        login.click(R.id.tv_forget)
        val a = Robolectric.buildActivity(FindPwdActivity::class.java, shadowOf(login).nextStartedActivity).setup().get()
        a.type(R.id.et_phone, phone)
        a.smsCode(phone)
        step(a, R.id.et_phone, R.id.et_pwd)
        tap(a.shown(R.id.bt_next), "下一步")
        step(a, R.id.et_pwd, R.id.et_phone)
        a.type(R.id.et_pwd, "new12345")
        a.type(R.id.et_ok_pwd, "new12345")
        a.click(R.id.bt_commit)
        waitFor("password reset") { pwdOf(phone) == "new12345" }
        // The server keeps the password before its answer reaches the screen.
        waitFor("reset answered") { ShadowToast.showedToast("找回密码成功") }
        // After the reset the screen starts LoginActivity.
        assertEquals(LoginActivity::class.java.name, shadowOf(a).nextStartedActivity.component?.className)
    }

    @Test
    fun wechatLoginBindsPhoneThenLogsIn() {
        // Without the chat app on the device the SDK cannot send the request: the screen says so.
        val sms = Robolectric.buildActivity(SmsLoginActivity::class.java).setup().get()
        sms.findViewById<CheckBox>(R.id.tv_protocal).isChecked = true
        tap(sms.shown(R.id.bt_wechat), "微信登录")
        assertEquals(app.getString(R.string.login_hint), toast())

        // An answer for an account with no phone bound leads to the binding screen.
        val entry = Robolectric.buildActivity(WXEntryActivity::class.java, wechatAnswer("union-1")).setup().get()
        // WXEntryActivity handles the answer and finishes after starting the binding screen, whose
        // intent is reused below.
        waitFor("binding opened") { entry.isFinishing }
        val bind = shadowOf(entry).nextStartedActivity
        assertEquals(WXMergeActivity::class.java.name, bind.component?.className)

        val phone = ContentKit.newPhone()
        val a = Robolectric.buildActivity(WXMergeActivity::class.java, bind).setup().get()
        a.type(R.id.et_phone, phone)
        a.smsCode(phone)
        a.click(R.id.bt_next)
        // A new phone has no password yet: the screen asks for one.
        waitFor("password step") { a.findViewById<View>(R.id.group_two).visibility == View.VISIBLE }
        a.type(R.id.et_pwd, "bind1234")
        a.type(R.id.et_ok_pwd, "bind1234")
        a.click(R.id.bt_commit)
        waitFor("logged in") { AccountHelper.isLogin() }
        // The phone's row now holds union-1 as its unionId, the value the answer carried.
        assertEquals("union-1", server.rows("users").first { it.get("phone").asString == phone }.get("unionId").asString)

        // The next answer for the same account logs in straight away.
        AccountHelper.clearUserCache()
        val again = Robolectric.buildActivity(WXEntryActivity::class.java, wechatAnswer("union-1")).setup().get()
        waitFor("logged in again") { AccountHelper.isLogin() }
        assertEquals(phone, AccountHelper.getUser().phone)
        assertTrue(again.isFinishing)
    }

    @Test
    fun setPasswordAfterSms() {
        val phone = ContentKit.newPhone()
        val sms = Robolectric.buildActivity(SmsLoginActivity::class.java).setup().get()
        sms.findViewById<CheckBox>(R.id.tv_protocal).isChecked = true
        sms.type(R.id.et_phone, phone)
        sms.smsCode(phone)
        val intent = Intent(app, SetPwdActivity::class.java)
            .putExtra("param", SetPwdActivity.Param(phone, server.lastSmsCode(phone)!!))
        val a = Robolectric.buildActivity(SetPwdActivity::class.java, intent).setup().get()
        a.type(R.id.et_pwd, "set12345")
        a.type(R.id.et_ok_pwd, "set12345")
        a.click(R.id.bt_commit)
        waitFor("password set") { AccountHelper.isLogin() }
        assertTrue(ShadowToast.showedToast("设置密码成功"))
        assertEquals("set12345", pwdOf(phone))
    }

    @Test
    fun changePassword() {
        val phone = ContentKit.newPhone()
        server.addUser(phone, "abc12345")
        val vm = LoginViewModel()
        // Logs in through LoginViewModel and stores the user with AccountHelper.login, without
        // going through a login screen.
        vm.login(phone, "abc12345")
        waitFor("logged in") { vm.success.value != null }
        AccountHelper.login(vm.success.value!!)

        val a = Robolectric.buildActivity(UpgradePwdActivity::class.java).setup().get()
        // No phone is typed: the screen asks for a code for the logged-in account's phone, and
        // smsCode waits for that code.
        a.smsCode(phone)
        a.type(R.id.et_pwd, "new12345")
        a.type(R.id.et_ok_pwd, "new1234")
        a.click(R.id.bt_commit)
        assertEquals("两次密码输入不一致", toast())
        a.type(R.id.et_ok_pwd, "new12345")
        a.click(R.id.bt_commit)
        waitFor("password changed") { pwdOf(phone) == "new12345" }
        waitFor("change answered") { ShadowToast.showedToast("修改密码成功") }
        // The screen closes after the server's answer.
        assertTrue(a.isFinishing)
    }

    /**
     * A depth-first search for the first TextView whose text equals text, used to find a dialog's
     * button by its label.
     */
    private fun findText(v: View, text: String): View? = when {
        v is TextView && v.text.toString() == text -> v
        v is ViewGroup -> (0 until v.childCount).asSequence().mapNotNull { findText(v.getChildAt(it), text) }.firstOrNull()
        else -> null
    }

    @Test
    fun gatherProfile() {
        val a = Robolectric.buildActivity(GatherActivity::class.java).setup().get()
        val terms = ShadowDialog.getLatestDialog()
        // The terms dialog appears when the screen opens; its agree button is found by its label
        // and tapped.
        findText(terms.window!!.decorView, "同意")!!.performClick()
        // The labels arrive from the server asynchronously and fill flex_label.
        waitFor("labels shown") { a.findViewById<ViewGroup>(R.id.flex_label).childCount > 0 }

        // One step at a time; the sex icons of the first are tapped as drawn (the code tints their pictures).
        step(a, R.id.tv_birthday, R.id.et_height)
        tap(a.shown(R.id.iv_sex_female), "女")
        tap(a.shown(R.id.bt_commit), "下一步")
        assertEquals("请选择出生年月!", toast())
        a.click(R.id.tv_birthday)
        val picker = ShadowDialog.getLatestDialog() as DatePickerDialog
        // DatePickerDialog months count from 0, so month 4 is shown as 05 and the field reads
        // 1990-05-20.
        picker.updateDate(1990, 4, 20)
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Lets the date listener's update of the field run on the main looper.
        idle()
        assertEquals("1990-05-20", a.findViewById<TextView>(R.id.tv_birthday).text.toString())
        a.click(R.id.bt_commit)
        step(a, R.id.et_height, R.id.tv_birthday)
        // An empty height is refused with a toast before the form moves on.
        a.click(R.id.bt_commit)
        assertEquals("请输入您的身高", toast())
        a.type(R.id.et_height, "172")
        a.type(R.id.et_weight, "65")
        a.click(R.id.bt_commit)
        step(a, R.id.flex_label, R.id.et_height)
        a.click(R.id.bt_commit)
        assertEquals("请选择标签！", toast())
        // Ticks the first label, since a label is required before saving.
        a.findViewById<ViewGroup>(R.id.flex_label).getChildAt(0).performClick()
        a.click(R.id.bt_commit)
        waitFor("saved") { a.isFinishing }
        assertEquals("保存成功", toast())
        // Saving finishes the screen and starts MainActivity.
        assertEquals(MainActivity::class.java.name, shadowOf(a).nextStartedActivity.component?.className)
        // The device row saved with height 172 holds the sex value that comes from the icon tapped
        // on the first step.
        assertEquals("2", server.rows("devices").first { it.get("height")?.asString == "172" }.get("sex").asString)
    }
}
