/*
 * Runs a phone-number login screen where the user asks for an SMS code and then signs in with the
 * phone and code. getSmsCode sends the code request through the view model. Only when the sms
 * result arrives does the 60-second countdown start. login posts phone and code to smsLogin. If
 * that login fails with type TYPE_SMS_LOGIN and code 10046, setPwd posts the same phone and code
 * plus a generated password to smsLogin_. A smsLogin or success result is passed to
 * AccountHelper.login, and when that returns true, logSucceed runs. Every entry point first
 * requires the protocol checkbox, and bt_sms.tag together with mSmsPending keeps code requests
 * from overlapping.
 */
package com.milavel.medicine.ui.account.activity

import android.app.Activity
import android.content.Intent
import android.os.CountDownTimer
import android.text.Editable
import android.text.SpannableString
import android.text.Spanned
import android.text.TextUtils
import android.text.TextWatcher
import android.text.method.LinkMovementMethod
import android.view.View
import android.widget.Toast

import androidx.core.content.ContextCompat

import cn.jpush.android.api.JPushInterface

import com.qmuiteam.qmui.span.QMUITouchableSpan
import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction
import com.milavel.base.bean.ErrorBean
import com.milavel.base.bean.currentDialogStyle
import com.milavel.base.config.AccountHelper
import com.milavel.base.share.OpenBuilder
import com.milavel.base.utils.KeyboardUtils
import com.milavel.base.utils.SharedPreferencesHelper
import com.milavel.base.utils.SimpleToast
import com.milavel.base.utils.StringUtils
import com.milavel.base.utils.TDevice
import com.milavel.medicine.R
import com.milavel.medicine.WebActivity
import com.milavel.medicine.ui.account.bean.LoginEvent
import com.milavel.medicine.ui.account.viewmodel.LoginViewModel

import kotlinx.android.synthetic.main.activity_login_sms.*

import okhttp3.MultipartBody

import org.greenrobot.eventbus.EventBus
import java.util.UUID

class SmsLoginActivity : AccountBaseActivity<LoginViewModel>(), View.OnClickListener {
    /**
     * Built in getSmsCode but started only from the sms observer, so the countdown never runs for
     * a request the server rejected.
     */
    private var mTimer: CountDownTimer? = null
    /**
     * True from requestSms until the sms result or onError, and onError uses it to tell a failed
     * code request from other failures.
     */
    private var mSmsPending = false


    override fun initWidget() {
        super.initWidget()
        bt_sms.setOnClickListener(this)
        iv_close.setOnClickListener(this)
        bt_login.setOnClickListener(this)
        bt_wechat.setOnClickListener(this)
        tv_sms_register.setOnClickListener(this)

        // Prefills the phone that holdAccount stored after the last successful login, or empty on
        // first use.
        et_phone.setText(SharedPreferencesHelper[this, "smsphone", ""])

        // One watcher serves both fields, so any edit to either re-runs checkEnable.
        val watcher = object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                checkEnable()
            }

            override fun afterTextChanged(s: Editable?) {
            }
        }
        et_phone.addTextChangedListener(watcher)
        et_sms.addTextChangedListener(watcher)
    }

    /**
     * These are set in initData before generateSp runs, because each span copies the four colors
     * when it is constructed.
     */
    private var highlightTextNormalColor = 0
    private var highlightTextPressedColor = 0
    private var highlightBgNormalColor = 0
    private var highlightBgPressedColor = 0
    override fun initData() {
        super.initData()

        highlightTextNormalColor = ContextCompat.getColor(this, R.color.theme_color)
        highlightTextPressedColor = ContextCompat.getColor(this, R.color.theme_color)
        highlightBgNormalColor = ContextCompat.getColor(this, R.color.white)
        highlightBgPressedColor = ContextCompat.getColor(this, R.color.white)
        tv_protocal.movementMethod = LinkMovementMethod.getInstance()
        tv_protocal.text = generateSp("阅读并同意《注册服务协议》及《隐私政策》")
    }

    private fun generateSp(text: String): SpannableString {
        val sp = SpannableString(text)
        val textKey = "《注册服务协议》"
        // The span covers exactly the characters of the bracketed title, so tapping elsewhere in
        // the sentence does nothing.
        var start = text.indexOf(textKey, 0, false)
        if (start > -1) {
            sp.setSpan(object : QMUITouchableSpan(highlightTextNormalColor, highlightTextPressedColor, highlightBgNormalColor, highlightBgPressedColor) {
                override fun onSpanClick(widget: View) {
                    val params = WebActivity.Params("用户协议", "https://www.medicine-portal.example/user/passport/userProtocol")
                    startActivity(Intent(this@SmsLoginActivity, WebActivity::class.java).putExtra("param", params))
                }
            }, start, start + textKey.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        }

        // The search starts at the first title's position, so the privacy title is found after the
        // agreement title. If the first title was absent, start is -1, which String.indexOf treats
        // as 0.
        start = text.indexOf("《隐私政策》", start, false)
        if (start > -1) {
            sp.setSpan(object : QMUITouchableSpan(highlightTextNormalColor, highlightTextPressedColor, highlightBgNormalColor, highlightBgPressedColor) {
                override fun onSpanClick(widget: View) {
                    val params = WebActivity.Params("隐私政策", "https://www.medicine-portal.example/user/Index/helpDetails?id=1")
                    startActivity(Intent(this@SmsLoginActivity, WebActivity::class.java).putExtra("param", params))
                }
            }, start, start + "《隐私政策》".length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        }
        return sp
    }

    override fun startObserve() {
        super.startObserve()
        with(mViewModel) {
            // AccountHelper.login returns whether the returned account was accepted, and only true
            // leads to logSucceed.
            smsLogin.observe(this@SmsLoginActivity, {
                dismissProgressDialog()
                if (AccountHelper.login(it))
                    logSucceed()
                else
                    Toast.makeText(this@SmsLoginActivity, "登录失败", Toast.LENGTH_SHORT).show()
            })
            // A delivered code clears the pending flag, starts the timer prepared in getSmsCode
            // and moves focus to the code field.
            sms.observe(this@SmsLoginActivity, {
                dismissProgressDialog()
                mSmsPending = false
                Toast.makeText(this@SmsLoginActivity, "验证码发送成功", Toast.LENGTH_SHORT).show()
                mTimer?.start()
                et_sms.requestFocus()
            })
            success.observe(this@SmsLoginActivity, {
                dismissProgressDialog()
                if (AccountHelper.login(it))
                    logSucceed()
                else
                    Toast.makeText(this@SmsLoginActivity, "保存失败", Toast.LENGTH_SHORT).show()
            })
        }
    }

    /**
     * For a failed code request, clearing bt_sms.tag releases the lock in getSmsCode so the button
     * works again. No countdown was started, so none needs stopping.
     */
    override fun onError(error: ErrorBean) {
        super.onError(error)
        if (mSmsPending) {
            mSmsPending = false
            bt_sms.tag = null
        }
        // This error makes setPwd resend the current phone and code together with a generated
        // password.
        if (error.type == LoginViewModel.TYPE_SMS_LOGIN && error.code == 10046) {
            setPwd()
        }
    }

    private fun setPwd() {
        // A UUID string has 36 characters. Removing its 4 dashes leaves 32 hex digits, and
        // substring keeps the first 16 as the password.
        val formBody = MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                // Each new account gets its own random password; the user logs in by SMS or sets one.
                .addFormDataPart("pwd", UUID.randomUUID().toString().replace("-", "").substring(0, 16))
                .addFormDataPart("phone", et_phone.text.toString().trim())
                .addFormDataPart("code", et_sms.text.toString().trim())
                .addFormDataPart("deviceCode", TDevice.getUUIDPhone())
                .build()
        showProgressDialog()
        mViewModel.smsLogin_(formBody)
    }

    private fun checkEnable() {
        val phone = et_phone.text.toString().trim()
        val sms = et_sms.text.toString().trim()
        // Checks phone and code after trimming, so a field holding only spaces keeps the button
        // disabled.
        val value = !TextUtils.isEmpty(phone) && StringUtils.isValidPhone(phone) && !TextUtils.isEmpty(sms)
        bt_login.isEnabled = value
    }

    private fun getSmsCode() {
        // Checks run in order (protocol, empty phone, phone format), and the first failure stops
        // the request. The phone is not trimmed here, unlike in checkEnable.
        if (!tv_protocal.isChecked) {
            popDialog()
            KeyboardUtils.hide(this)
            return
        }
        val phone = et_phone.text.toString()
        if (TextUtils.isEmpty(phone)) {
            Toast.makeText(this, "请输入手机号", Toast.LENGTH_SHORT).show()
            et_phone.requestFocus()
            return
        }
        if (!StringUtils.isValidPhone(phone)) {
            Toast.makeText(this, "手机号格式不正确", Toast.LENGTH_SHORT).show()
            et_phone.requestFocus()
            return
        }
        // The tag acts as a lock. Null means a code may be requested, and once set it stays set
        // until onFinish or onError clears it, so extra taps only show a toast.
        if (bt_sms.tag == null) {
            bt_sms.tag = true
            // Runs 60000 ms with a tick every 1000 ms. onTick shows whole seconds left, for
            // example 59500 ms shows as 59.
            mTimer = object : CountDownTimer(60 * 1000, 1000) {
                override fun onTick(millisUntilFinished: Long) {
                    bt_sms.text = "${"获取验证码"}${"("}${millisUntilFinished / 1000}${")"}"
                }

                override fun onFinish() {
                    bt_sms.tag = null
                    bt_sms.text = "获取验证码"
                }
            }

            requestSms(phone)
        } else {
            Toast.makeText(this, "别激动,休息一下呗!", Toast.LENGTH_SHORT)
                    .show()
        }
    }

    private fun requestSms(phone: String) {
        showProgressDialog()
        mSmsPending = true
        mViewModel?.sms(phone,"2")
    }

    override fun getContentView(): Int {
        return R.layout.activity_login_sms
    }

    /**
     * Runs the same checks as getSmsCode plus a non-empty code, but only phone and code are sent.
     */
    private fun login() {
        if (!tv_protocal.isChecked) {
            popDialog()
            return
        }
        val phone = et_phone.text.toString()
        if (TextUtils.isEmpty(phone)) {
            Toast.makeText(this, "请输入手机号", Toast.LENGTH_SHORT).show()
            et_phone.requestFocus()
            return
        }
        if (!StringUtils.isValidPhone(phone)) {
            Toast.makeText(this, "手机号格式不正确", Toast.LENGTH_SHORT).show()
            et_phone.requestFocus()
            return
        }
        val code = et_sms.text.toString().trim()
        if (TextUtils.isEmpty(code)) {
            Toast.makeText(this, "请输入验证码", Toast.LENGTH_SHORT).show()
            return
        }

        val formBody = MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("phone", phone)
                .addFormDataPart("code", code)
                .build()
        showProgressDialog()
        mViewModel.smsLogin(formBody)
    }

    /**
     * Saves the phone and reports RESULT_OK to the caller but does not finish the activity itself.
     */
    private fun logSucceed() {
        Toast.makeText(this, "登录成功", Toast.LENGTH_SHORT).show()
        EventBus.getDefault().post(LoginEvent(1))
        // The push alias is tied to the user id and is set only when AccountHelper reports a
        // login.
        if (AccountHelper.isLogin()) {
            JPushInterface.setAlias(this, 1, "uid_${AccountHelper.getUserId()}")
        }
        holdAccount()
        setResult(Activity.RESULT_OK)
        sendLocalReceiver()
    }

    override fun providerVMClass(): Class<LoginViewModel>? {
        return LoginViewModel::class.java
    }

    /**
     * Routes every registered view's clicks, and ids not listed are ignored.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.bt_sms -> {
                getSmsCode()
            }
            R.id.iv_close -> {
                finish()
            }
            R.id.bt_login -> {
                login()
            }
            R.id.bt_wechat -> {
                wechatLogin()
            }
            R.id.tv_sms_register -> {
                startActivity(Intent(this, LoginActivity::class.java))
            }
        }
    }

    private fun holdAccount() {
        val account = et_phone.text.toString().trim()
        // Stores the trimmed phone under the key that initWidget reads back.
        SharedPreferencesHelper[this, "smsphone"] = account
    }

    private fun wechatLogin() {
        // WeChat login is also blocked until the protocol is accepted. A success callback closes
        // this screen, and a failure shows the login hint.
        if (!tv_protocal.isChecked) {
            popDialog()
            return
        }
        OpenBuilder.with(this).useWechat("YOUR_WECHAT_APP_ID").login(object : OpenBuilder.Callback {
            override fun onSuccess(success: Boolean) {
                finish()
            }

            override fun onFailed() {
                SimpleToast.show(getString(R.string.login_hint))
            }
        })
    }

    /**
     * Agreeing only ticks the checkbox and closes the dialog. The blocked action is not retried,
     * so the user must tap again.
     */
    private fun popDialog() {
        QMUIDialog.MessageDialogBuilder(this)
                .setTitle("温馨提示")
                .setMessage("请先阅读并同意《注册服务协议》及《隐私政策》")
                .addAction("取消") { dialog, index -> dialog.dismiss() }
                .addAction(0, "同意", QMUIDialogAction.ACTION_PROP_NEGATIVE) { dialog, index ->
                    tv_protocal.isChecked = true
                    dialog.dismiss()
                }
                .create(currentDialogStyle)
                .show()
    }
}
