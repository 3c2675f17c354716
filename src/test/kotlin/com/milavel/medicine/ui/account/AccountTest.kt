package com.milavel.medicine.ui.account

import android.app.Activity
import android.app.Application
import android.app.DatePickerDialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import com.milavel.base.config.AccountHelper
import com.milavel.base.utils.SimpleToast
import com.milavel.medicine.MainActivity
import com.milavel.medicine.R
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
import com.milavel.stub.server.StubServer
import com.tencent.mm.opensdk.channel.MMessageActV2
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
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

@RunWith(RobolectricTestRunner::class)
class AccountTest {

    companion object {
        private lateinit var server: StubServer
        private var phoneNo = 13900000100L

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

    private val app: Application = RuntimeEnvironment.getApplication()

    @Before
    fun freshAccount() {
        AccountHelper.instances = null
        AccountHelper.init(app)
        // SimpleToast makes its one toast with null text, which the test toast shadow rejects:
        // hand it a toast of this test's application.
        SimpleToast::class.java.getDeclaredField("mToast").apply { isAccessible = true }
            .set(SimpleToast, Toast.makeText(app, "", Toast.LENGTH_SHORT))
    }

    private fun newPhone() = (phoneNo++).toString()

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun waitFor(what: String, cond: () -> Boolean) {
        val end = System.currentTimeMillis() + 5000
        while (!cond() && System.currentTimeMillis() < end) {
            idle()
            Thread.sleep(20)
        }
        idle()
        assertTrue(what, cond())
    }

    private fun Activity.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)
    private fun Activity.click(id: Int) = findViewById<View>(id).performClick()
    private fun toast() = ShadowToast.getTextOfLatestToast()
    private fun pwdOf(phone: String) = server.rows("users").first { it.get("phone").asString == phone }.get("pwd").asString

    /** Asks for a code on the screen's bt_sms and types the code the server issued. */
    private fun Activity.smsCode(phone: String) {
        click(R.id.bt_sms)
        waitFor("code sent") { server.lastSmsCode(phone) != null }
        type(R.id.et_sms, server.lastSmsCode(phone)!!)
    }

    /** The answer the open SDK's app delivers to the app's WXEntryActivity after an authorisation. */
    private fun wechatAnswer(code: String): Intent {
        val bundle = Bundle()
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
        val phone = newPhone()
        val a = Robolectric.buildActivity(SmsLoginActivity::class.java).setup().get()
        a.findViewById<CheckBox>(R.id.tv_protocal).isChecked = true
        a.type(R.id.et_phone, phone)
        a.smsCode(phone)
        assertTrue(a.findViewById<View>(R.id.bt_login).isEnabled)
        a.click(R.id.bt_login)
        // The server answers 10046 for an unknown phone; the screen then registers it.
        waitFor("logged in") { AccountHelper.isLogin() }
        assertEquals("abcd123456", pwdOf(phone))
        assertEquals(phone, AccountHelper.getUser().phone)
        assertTrue(ShadowToast.showedToast("登录成功"))
        assertEquals(Activity.RESULT_OK, shadowOf(a).resultCode)
        assertTrue(a.isFinishing)
    }

    @Test
    fun registerInTwoSteps() {
        val phone = newPhone()
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        login.click(R.id.bt_register)
        val a = Robolectric.buildActivity(RegisterActivity::class.java, shadowOf(login).nextStartedActivity).setup().get()
        a.findViewById<CheckBox>(R.id.tv_protocal).isChecked = true
        a.type(R.id.et_phone, phone)
        a.smsCode(phone)
        a.click(R.id.bt_next)
        assertEquals(View.VISIBLE, a.findViewById<View>(R.id.group_two).visibility)
        a.type(R.id.et_pwd, "pass1234")
        a.type(R.id.et_ok_pwd, "pass12345")
        a.click(R.id.bt_commit)
        assertEquals("两次密码输入不一致", toast())
        a.type(R.id.et_ok_pwd, "pass1234")
        a.click(R.id.bt_commit)
        waitFor("registered") { AccountHelper.isLogin() }
        assertTrue(ShadowToast.showedToast("注册成功"))
        assertEquals("pass1234", pwdOf(phone))
    }

    @Test
    fun findPasswordSetsNewOne() {
        val phone = newPhone()
        server.addUser(phone, "old12345")
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        login.click(R.id.tv_forget)
        val a = Robolectric.buildActivity(FindPwdActivity::class.java, shadowOf(login).nextStartedActivity).setup().get()
        a.type(R.id.et_phone, phone)
        a.smsCode(phone)
        a.click(R.id.bt_next)
        a.type(R.id.et_pwd, "new12345")
        a.type(R.id.et_ok_pwd, "new12345")
        a.click(R.id.bt_commit)
        waitFor("password reset") { pwdOf(phone) == "new12345" }
        assertTrue(ShadowToast.showedToast("找回密码成功"))
        assertEquals(LoginActivity::class.java.name, shadowOf(a).nextStartedActivity.component?.className)
    }

    @Test
    fun wechatLoginBindsPhoneThenLogsIn() {
        // Without the chat app on the device the SDK cannot send the request: the screen says so.
        val sms = Robolectric.buildActivity(SmsLoginActivity::class.java).setup().get()
        sms.findViewById<CheckBox>(R.id.tv_protocal).isChecked = true
        sms.click(R.id.bt_wechat)
        assertEquals(app.getString(R.string.login_hint), toast())

        // An answer for an account with no phone bound leads to the binding screen.
        val entry = Robolectric.buildActivity(WXEntryActivity::class.java, wechatAnswer("union-1")).setup().get()
        waitFor("binding opened") { entry.isFinishing }
        val bind = shadowOf(entry).nextStartedActivity
        assertEquals(WXMergeActivity::class.java.name, bind.component?.className)

        val phone = newPhone()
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
        val phone = newPhone()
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
        val phone = newPhone()
        server.addUser(phone, "abc12345")
        val vm = LoginViewModel()
        vm.login(phone, "abc12345")
        waitFor("logged in") { vm.success.value != null }
        AccountHelper.login(vm.success.value!!)

        val a = Robolectric.buildActivity(UpgradePwdActivity::class.java).setup().get()
        a.smsCode(phone)
        a.type(R.id.et_pwd, "new12345")
        a.type(R.id.et_ok_pwd, "new1234")
        a.click(R.id.bt_commit)
        assertEquals("两次密码输入不一致", toast())
        a.type(R.id.et_ok_pwd, "new12345")
        a.click(R.id.bt_commit)
        waitFor("password changed") { pwdOf(phone) == "new12345" }
        assertTrue(ShadowToast.showedToast("修改密码成功"))
        assertTrue(a.isFinishing)
    }

    private fun findText(v: View, text: String): View? = when {
        v is TextView && v.text.toString() == text -> v
        v is ViewGroup -> (0 until v.childCount).asSequence().mapNotNull { findText(v.getChildAt(it), text) }.firstOrNull()
        else -> null
    }

}
