/*
 * Runs a two-step sign-up screen: the first step collects a phone number and SMS code, and the
 * second collects and confirms a password before the registration form is posted. Clicks route
 * through onClick to getSmsCode, next or register, and each of these first requires the agreement
 * checkbox, offering popDialog if it is unchecked. The view model answers through two observed
 * streams set up in startObserve. The sms stream starts the resend countdown built earlier in
 * getSmsCode. The success stream logs the account in and reports the result. The bt_sms tag is
 * state shared between the click handler and the countdown, so a new code cannot be requested
 * while a countdown runs.
 */
package com.milavel.medicine.ui.account.activity

import android.app.Activity
import android.content.Intent
import android.os.CountDownTimer
import android.text.Editable
import android.text.Spannable
import android.text.SpannableString
import android.text.TextUtils
import android.text.TextWatcher
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.widget.Toast
import androidx.core.content.ContextCompat
import cn.jpush.android.api.JPushInterface
import com.qmuiteam.qmui.span.QMUITouchableSpan
import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction
import com.milavel.base.bean.currentDialogStyle
import com.milavel.base.config.AccountHelper
import com.milavel.base.utils.KeyboardUtils
import com.milavel.base.utils.StringUtils
import com.milavel.base.utils.TDevice
import com.milavel.medicine.R
import com.milavel.medicine.WebActivity
import com.milavel.medicine.ui.account.bean.LoginEvent
import com.milavel.medicine.ui.account.viewmodel.RegisterViewModel
import kotlinx.android.synthetic.main.activity_register.*
import okhttp3.MultipartBody
import org.greenrobot.eventbus.EventBus

class RegisterActivity : AccountBaseActivity<RegisterViewModel>(), View.OnClickListener {

    /**
     * Countdown for the SMS button; getSmsCode builds it, but only a successful sms response
     * starts it.
     */
    private var mTimer: CountDownTimer? = null

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.iv_close -> finish()
            R.id.bt_sms -> getSmsCode()
            R.id.bt_next -> next()
            R.id.bt_commit -> register()
        }
    }

    /**
     * Text watchers keep the two action buttons enabled only while their step's fields hold usable
     * input; the full checks still run on click.
     */
    override fun initWidget() {
        super.initWidget()

        iv_close.setOnClickListener(this)
        bt_sms.setOnClickListener(this)
        bt_next.setOnClickListener(this)
        bt_commit.setOnClickListener(this)


        val phoneWatcher = object : TextWatcher {
            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                checkEnable()
            }

            override fun afterTextChanged(s: Editable?) {
            }
        }

        val pwdWatcher = object : TextWatcher {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                checkEnable_()
            }

            override fun afterTextChanged(s: Editable?) {
            }

            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
            }
        }

        // One watcher serves both first-step fields, so editing either one re-checks the pair
        // together.
        et_phone.addTextChangedListener(phoneWatcher)
        et_sms.addTextChangedListener(phoneWatcher)

        // The password fields share a watcher in the same way, so bt_commit tracks both fields.
        et_pwd.addTextChangedListener(pwdWatcher)
        et_ok_pwd.addTextChangedListener(pwdWatcher)
    }

    /**
     * 检查手机号和验证码是否有效
     */
    private fun checkEnable() {
        val phone = et_phone.text.toString().trim()
        val sms = et_sms.text.toString().trim()
        // Empty input already fails the isValidPhone check, so the isEmpty test only returns false
        // earlier.
        bt_next.isEnabled =
            !TextUtils.isEmpty(phone) && StringUtils.isValidPhone(phone) && !TextUtils.isEmpty(sms)
    }

    /**
     * 检查密码是否有效
     */
    private fun checkEnable_() {
        val pwd = et_pwd.text.toString().trim()
        val okPwd = et_ok_pwd.text.toString().trim()
        // This only checks that both fields hold text; length and matching are checked later in
        // register.
        bt_commit.isEnabled = !TextUtils.isEmpty(pwd) && !TextUtils.isEmpty(okPwd)
    }


    /**
     * Colours for the clickable agreement titles; generateSp reads them when it builds its spans.
     */
    private var highlightTextNormalColor: Int = 0
    private var highlightTextPressedColor: Int = 0
    private var highlightBgNormalColor: Int = 0
    private var highlightBgPressedColor: Int = 0

    override fun initData() {
        super.initData()
        // These colours must be loaded before generateSp runs, because each span takes the colour
        // values at construction. If generateSp ran first, every colour would still be 0.
        highlightTextNormalColor = ContextCompat.getColor(this, R.color.theme_color)
        highlightTextPressedColor = ContextCompat.getColor(this, R.color.theme_color)
        highlightBgNormalColor = ContextCompat.getColor(this, R.color.white)
        highlightBgPressedColor = ContextCompat.getColor(this, R.color.white)

        // Without LinkMovementMethod the ClickableSpans in tv_protocal would not receive taps.
        tv_protocal.movementMethod = LinkMovementMethod.getInstance()
        tv_protocal.text = generateSp("阅读并同意《注册服务协议》及《隐私政策》")
    }

    override fun startObserve() {
        super.startObserve()
        mViewModel.success.observe(this) {
            dismissProgressDialog()
            // Registration counts as successful only when AccountHelper.login accepts the returned
            // value; otherwise a failure toast is shown.
            if (AccountHelper.login(it)) {
                logSucceed()
            } else {
                Toast.makeText(this, "注册失败", Toast.LENGTH_SHORT).show()
            }
        }

        mViewModel.sms.observe(this) {
            dismissProgressDialog()
            Toast.makeText(this, "验证码发送成功", Toast.LENGTH_SHORT).show()
            // The countdown starts only after the code is confirmed as sent, so a failed request
            // leaves bt_sms free for another try.
            mTimer?.start()
            et_sms.requestFocus()
        }

    }

    override fun getContentView(): Int {
        return R.layout.activity_register
    }

    override fun providerVMClass(): Class<RegisterViewModel> {
        return RegisterViewModel::class.java
    }

    /**
     * Makes the two bracketed titles in the text open WebActivity. For the given text, the first
     * title covers 5..13 and the second covers 14..20.
     */
    private fun generateSp(text: String): SpannableString {
        val sp = SpannableString(text)
        var start =
            sp.indexOf("《注册服务协议》", 0, ignoreCase = false)
        // A missing title is skipped, and the text stays plain there.
        if (start > -1) {
            val protocolClickableSpan: ClickableSpan = object : QMUITouchableSpan(
                highlightTextNormalColor, highlightTextPressedColor,
                highlightBgNormalColor, highlightBgPressedColor
            ) {
                override fun onSpanClick(widget: View) {
                    val intent = Intent(this@RegisterActivity, WebActivity::class.java)
                    intent.putExtra(
                        "param",
                        WebActivity.Params(
                            "用户协议",
                            "https://www.health-portal.example/user/passport/userProtocol"
                        )
                    )
                    this@RegisterActivity.startActivity(intent)
                }
            }
            sp.setSpan(
                protocolClickableSpan,
                start,
                start + "《注册服务协议》".length,
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE
            )
        }
        // The search for the second title starts at the first title's position, so it is matched
        // after that title.
        start = sp.indexOf("《隐私政策》", start, ignoreCase = false)
        if (start > -1) {
            val protocolClickableSpan: ClickableSpan = object : QMUITouchableSpan(
                highlightTextNormalColor, highlightTextPressedColor,
                highlightBgNormalColor, highlightBgPressedColor
            ) {
                override fun onSpanClick(widget: View) {
                    val intent = Intent(this@RegisterActivity, WebActivity::class.java)
                    intent.putExtra(
                        "param",
                        WebActivity.Params(
                            "隐私政策",
                            "https://www.health-portal.example/user/Index/helpDetails?id=1"
                        )
                    )
                    this@RegisterActivity.startActivity(intent)
                }
            }
            sp.setSpan(
                protocolClickableSpan, start, start + "《隐私政策》".length,
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE
            )
        }
        return sp
    }

    /**
     * 获取短信验证码
     */
    private fun getSmsCode() {
        // Order of checks: agreement first, then empty phone, then phone format, and finally the
        // tag guard against repeat requests.
        if (!tv_protocal.isChecked) {
            popDialog()
            // The keyboard is hidden so it does not cover the agreement dialog.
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
        // A null tag means no countdown is running, because onFinish resets the tag to null.
        if (bt_sms.tag == null) {
            // Any earlier timer is cancelled before it is replaced, so two timers never update the
            // button at once.
            mTimer?.cancel()
            mTimer = object : CountDownTimer(CONF_TIME, 1000) {
                override fun onTick(millisUntilFinished: Long) {
                    // The tag is set on every tick, so once the countdown runs a second tap is
                    // refused until onFinish clears it.
                    bt_sms.tag = true
                    // The seconds come from integer division, so 59400 ms left shows as 59.
                    bt_sms.text = String.format(
                        "%s%s%d%s",
                        "获取验证码", "(", millisUntilFinished / 1000, ")"
                    )
                }

                override fun onFinish() {
                    bt_sms.tag = null
                    bt_sms.text =  "获取验证码"
                }
            }
            requestSms(phone)
        } else {
            Toast.makeText(this, "别激动,休息一下呗!", Toast.LENGTH_SHORT).show()
        }
    }

    private fun requestSms(phone: String) {
        showProgressDialog()
        // The sms call also sends the fixed argument "1".
        mViewModel?.sms(phone, "1")
    }

    /**
     * 下一步
     */
    private fun next() {
        // This step only checks the agreement. The phone and code are enforced by bt_next's
        // enabled state from checkEnable.
        if (!tv_protocal.isChecked) {
            popDialog()
            return
        }
        group_one.visibility = View.GONE
        group_two.visibility = View.VISIBLE
    }


    /**
     * In the second step, Back returns to the first step instead of closing the screen.
     */
    override fun onBackPressed() {
        if (group_two.visibility == View.VISIBLE) {
            group_one.visibility = View.VISIBLE
            group_two.visibility = View.GONE
        } else {
            super.onBackPressed()
        }

    }

    /**
     * 注册
     */
    private fun register() {
        // The phone number is sent as typed, without trimming, while the other fields are trimmed.
        val phone = et_phone.text.toString()
        val sms = et_sms.text.toString().trim()
        val pwd = et_pwd.text.toString().trim()
        val okPwd = et_ok_pwd.text.toString().trim()
        if (TextUtils.isEmpty(pwd)) {
            Toast.makeText(this, "请输入密码", Toast.LENGTH_SHORT).show()
            et_pwd.requestFocus()
            return
        }
        // Passwords of 6 to 16 characters are accepted: "abc12" (5 characters) is rejected and
        // "abc123" passes.
        if (pwd.length > 16 || pwd.length < 6) {
            Toast.makeText(this, "密码格式为6-16位数字，字母或符号", Toast.LENGTH_SHORT).show()
            et_pwd.requestFocus()
            return
        }
        if (TextUtils.isEmpty(okPwd)) {
            Toast.makeText(this, "请再次输入密码", Toast.LENGTH_SHORT).show()
            et_ok_pwd.requestFocus()
            return
        }
        // The match is checked on the trimmed values, so a trailing space in either field does not
        // cause a mismatch.
        if (pwd != okPwd) {
            Toast.makeText(this, "两次密码输入不一致", Toast.LENGTH_SHORT).show()
            et_ok_pwd.requestFocus()
            return
        }
        // The agreement is checked after the password checks, so the dialog appears only once the
        // passwords are valid.
        if (!tv_protocal.isChecked) {
            popDialog()
            return
        }
        // The multipart form holds the phone, code, password and a device identifier from TDevice.
        val multipartBody = MultipartBody.Builder().setType(MultipartBody.FORM)
            .addFormDataPart("phone", phone)
            .addFormDataPart("code", sms)
            .addFormDataPart("pwd", pwd)
            .addFormDataPart("deviceCode", TDevice.getUUIDPhone())
            .build()
        showProgressDialog()
        mViewModel.register(multipartBody)
    }

    private fun popDialog() {
        // The dialog offers cancel, which only dismisses it, or agree, which ticks tv_protocal and
        // then dismisses. The user still has to tap the original button again.
        QMUIDialog.MessageDialogBuilder(this)
            .setTitle("温馨提示")
            .setMessage("请先阅读并同意《注册服务协议》及《隐私政策》")
            .addAction(
                "取消"
            ) { dialog, index -> dialog!!.dismiss() }
            .addAction(
                0, "同意",
                QMUIDialogAction.ACTION_PROP_NEGATIVE
            ) { dialog, index ->
                tv_protocal.isChecked = true
                dialog.dismiss()
            }
            .create(currentDialogStyle).show()
    }

    /**
     * Runs only after AccountHelper.login has accepted the server response.
     */
    private fun logSucceed() {
        Toast.makeText(this, "注册成功", Toast.LENGTH_SHORT).show()
        // 设置别名
        if (AccountHelper.isLogin()) JPushInterface.setAlias(
            this,
            1,
            "uid_" + AccountHelper.getUserId()
        )

        // Other screens are told about the login through EventBus, and the caller receives
        // RESULT_OK.
        EventBus.getDefault().post(LoginEvent(1))
        setResult(Activity.RESULT_OK)
        sendLocalReceiver()

    }

    companion object {
        /**
         * The resend wait is 60000 ms, counted in 1000 ms ticks.
         */
        const val CONF_TIME: Long = 60 * 1000
    }

}
