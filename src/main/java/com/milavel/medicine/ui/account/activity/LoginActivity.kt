/*
 * Runs the password login screen and its side routes to SMS login, password recovery, registration
 * and WeChat login. initWidget restores the last saved phone number, wires the click handler and a
 * text watcher that enables the login button, and initData turns the agreement line into two
 * tappable links. Both login paths stop at the agreement checkbox first. Password login then
 * validates input, shows a progress dialog and calls the view model, and startObserve later closes
 * that dialog. On success it shows a toast, sets the push alias, saves the phone number, posts
 * LoginEvent and sets RESULT_OK.
 */
package com.milavel.medicine.ui.account.activity

import android.app.Activity
import android.content.Intent
import android.text.Editable
import android.text.Spannable
import android.text.SpannableString
import android.text.TextUtils
import android.text.TextWatcher
import android.text.method.LinkMovementMethod
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.ContextCompat
import cn.jpush.android.api.JPushInterface
import com.qmuiteam.qmui.span.QMUITouchableSpan
import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton
import com.milavel.base.bean.currentDialogStyle
import com.milavel.base.config.AccountHelper
import com.milavel.base.share.OpenBuilder
import com.milavel.base.utils.KeyboardUtils
import com.milavel.base.utils.SharedPreferencesHelper
import com.milavel.base.utils.SimpleToast
import com.milavel.base.utils.StringUtils
import com.milavel.medicine.R
import com.milavel.medicine.WebActivity
import com.milavel.medicine.ui.account.bean.LoginEvent
import com.milavel.medicine.ui.account.viewmodel.LoginViewModel
import org.greenrobot.eventbus.EventBus

class LoginActivity : AccountBaseActivity<LoginViewModel>(), View.OnClickListener {


    override fun getContentView(): Int {
        return R.layout.activity_login_pwd
    }

    override fun providerVMClass(): Class<LoginViewModel>? {
        return LoginViewModel::class.java
    }


    /**
     * Each button id gets one action. A null view or an unknown id matches no branch and does
     * nothing.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.bt_login -> {
                login()
            }

            R.id.tv_sms_register -> {
                startActivity(Intent(this@LoginActivity, SmsLoginActivity::class.java))
            }

            R.id.iv_close -> {
                finish()
            }

            R.id.tv_forget -> {
                startActivity(Intent(this@LoginActivity, FindPwdActivity::class.java))
            }

            R.id.bt_register -> {
                startActivity(Intent(this@LoginActivity, RegisterActivity::class.java))
            }

            R.id.bt_wechat -> {
                wechatLogin()
            }
        }
    }

    override fun initWidget() {
        super.initWidget()
        // The key "phone" is written by holdAccount after a successful login, and the default is
        // empty. The text is set before the watcher is attached, so a restored number does not run
        // checkEnable until the user edits a field.
        val phoneRecord = SharedPreferencesHelper.get(this, "phone", "")
        findViewById<EditText>(R.id.et_phone).setText(phoneRecord)
        findViewById<ImageView>(R.id.iv_close).setOnClickListener(this)
        findViewById<QMUIRoundButton>(R.id.bt_login).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_sms_register).setOnClickListener(this)
        findViewById<QMUIRoundButton>(R.id.bt_register).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_forget).setOnClickListener(this)
        findViewById<ImageView>(R.id.bt_wechat).setOnClickListener(this)

        // A single watcher instance serves both fields, and only onTextChanged acts. It
        // re-evaluates the login button on every keystroke in either field.
        val textWatcher = object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                checkEnable()
            }

            override fun afterTextChanged(s: Editable?) {
            }
        }
        findViewById<EditText>(R.id.et_phone).addTextChangedListener(textWatcher)
        findViewById<EditText>(R.id.et_pwd).addTextChangedListener(textWatcher)
    }

    /**
     * These stay 0 until initData fills them. generateSp must run after that, because each span
     * takes the colors it has when the span is built.
     */
    private var highlightTextNormalColor: Int = 0
    private var highlightTextPressedColor: Int = 0
    private var highlightBgPressedColor: Int = 0
    private var highlightBgNormalColor: Int = 0

    override fun initData() {
        super.initData()
        // Normal and pressed colors are set to the same values, so pressing a link does not change
        // its look.
        highlightTextNormalColor = ContextCompat.getColor(this, R.color.theme_color)
        highlightTextPressedColor = ContextCompat.getColor(this, R.color.theme_color)
        highlightBgNormalColor = ContextCompat.getColor(this, R.color.white)
        highlightBgPressedColor = ContextCompat.getColor(this, R.color.white)
        // The spans only receive taps when the view uses LinkMovementMethod, so this is set before
        // the spanned text.
        findViewById<CheckBox>(R.id.tv_protocal).movementMethod = LinkMovementMethod.getInstance()

        findViewById<CheckBox>(R.id.tv_protocal).text = generateSp("阅读并同意《注册服务协议》及《隐私政策》")

    }

    /**
     * Finds each bracketed title and covers it with a touchable span that opens WebActivity,
     * passing a title and URL as the "param" extra. For the text passed in initData, the first
     * title starts at index 5 and spans [5,13), and the second starts at 14 and spans [14,20).
     */
    private fun generateSp(text: String): SpannableString {
        val spannableString = SpannableString(text)
        val spec = "《注册服务协议》"

        val index2 = text.indexOf(spec, 0)
        if (index2 > -1) {
            // Clickable link that opens the user agreement page
            val span2 = object : QMUITouchableSpan(
                highlightTextNormalColor,
                highlightTextPressedColor,
                highlightBgNormalColor,
                highlightBgPressedColor
            ) {
                override fun onSpanClick(widget: View) {

                    val params = WebActivity.Params("用户协议", "https://www.clinic-app.example/user/passport/userProtocol")
                    startActivity(Intent(this@LoginActivity, WebActivity::class.java).putExtra("param", params))
                }
            }
            // With INCLUSIVE_EXCLUSIVE, text inserted at the span start joins the link, while text
            // inserted at its end does not.
            spannableString.setSpan(span2, index2, index2 + spec.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        }

        val spec2 = "《隐私政策》"
        // The search starts where the first title was found. If that title was missing, index2 is
        // -1, and a negative start index is treated as 0, so the whole text is searched.
        val index = text.indexOf(spec2, index2)
        if (index > -1) {
            // Clickable link that opens the privacy policy page
            val span2 = object : QMUITouchableSpan(
                highlightTextNormalColor,
                highlightTextPressedColor,
                highlightBgNormalColor,
                highlightBgPressedColor
            ) {
                override fun onSpanClick(widget: View) {

                    val params = WebActivity.Params("隐私政策", "https://www.clinic-app.example/user/Index/helpDetails?id=1")
                    startActivity(Intent(this@LoginActivity, WebActivity::class.java).putExtra("param", params))
                }
            }
            spannableString.setSpan(span2, index, index + spec2.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        }
        return spannableString
    }


    override fun startObserve() {
        super.startObserve()
        // Runs for each value the view model posts to success. It closes the progress dialog
        // opened in login(), then treats a true return from AccountHelper.login as success.
        mViewModel.success.observe(this, {
            dismissProgressDialog()
            if (AccountHelper.login(it)) {
                logSucceed()
            } else {
                Toast.makeText(this@LoginActivity, "登录失败", Toast.LENGTH_SHORT).show()
            }
        })


    }

    private fun checkEnable() {
        val phone = findViewById<EditText>(R.id.et_phone).text.toString().trim()
        val pwd = findViewById<EditText>(R.id.et_pwd).text.toString().trim()
        // The button needs a non-empty, valid phone and a non-empty password. The 6–16 length rule
        // is checked only when login() runs.
        val enable = !TextUtils.isEmpty(phone) && StringUtils.isValidPhone(phone) && !TextUtils.isEmpty(pwd)
        val bt = findViewById<QMUIRoundButton>(R.id.bt_login)
        bt.setEnabled(enable)
    }

    private fun login() {

        // The agreement gate comes before any field checks. The keyboard is hidden so the dialog
        // is not covered by it.
        if (!findViewById<CheckBox>(R.id.tv_protocal).isChecked) {
            popDialog()
            KeyboardUtils.hide(this)
            return
        }

        val phone = findViewById<EditText>(R.id.et_phone).text.toString().trim()
        val pwd = findViewById<EditText>(R.id.et_pwd).text.toString().trim()
        // Checks run in order, and only the first failure is reported, with a toast and focus
        // moved to the field at fault.
        when {
            TextUtils.isEmpty(phone) -> {
                Toast.makeText(this@LoginActivity, "请输入手机号", Toast.LENGTH_SHORT).show()
                findViewById<EditText>(R.id.et_phone).requestFocus()
                return
            }
            !StringUtils.isValidPhone(phone) -> {
                Toast.makeText(this@LoginActivity, "手机号格式不正确", Toast.LENGTH_SHORT).show()
                findViewById<EditText>(R.id.et_phone).requestFocus()
                return
            }
            TextUtils.isEmpty(pwd) -> {
                Toast.makeText(this@LoginActivity, "请输入密码", Toast.LENGTH_SHORT).show()
                findViewById<EditText>(R.id.et_pwd).requestFocus()
                return
            }
            // The length is taken after trimming, so 5 or 17 characters are rejected, while 6 and
            // 16 pass.
            pwd.length > 16 || pwd.length < 6 -> {
                Toast.makeText(this@LoginActivity, "密码格式为6-16位数字，字母或符号", Toast.LENGTH_SHORT).show()
                findViewById<EditText>(R.id.et_pwd).requestFocus()
                return
            }
        }
        showProgressDialog()
        mViewModel.login(phone, pwd)
    }

    /**
     * The alias is set only when AccountHelper reports a logged-in state, with sequence 1 and
     * "uid_" followed by the user id. The caller receives RESULT_OK.
     */
    private fun logSucceed() {
        Toast.makeText(this@LoginActivity, "登录成功", Toast.LENGTH_SHORT).show()
        if (AccountHelper.isLogin()) {
            JPushInterface.setAlias(this@LoginActivity, 1, "uid_${AccountHelper.getUserId()}")
        }
        holdAccount()
        EventBus.getDefault().post(LoginEvent(1))
        setResult(Activity.RESULT_OK)
        sendLocalReceiver()
    }

    /**
     * The phone is read from the field again rather than passed in, so it matches what was
     * submitted only if the field has not been edited since.
     */
    private fun holdAccount() {
        val phone = findViewById<EditText>(R.id.et_phone).text.toString().trim()
        SharedPreferencesHelper.set(this@LoginActivity, "phone", phone)

    }

    /**
     * Same agreement gate as login(), but without hiding the keyboard. On success the screen
     * finishes whatever value the flag holds, and on failure it shows the login_hint string.
     */
    private fun wechatLogin() {
        if (!findViewById<CheckBox>(R.id.tv_protocal).isChecked) {
            popDialog()
            return
        }
        val appId = "YOUR_WECHAT_APP_ID"
        OpenBuilder.with(this).useWechat(appId).login(object : OpenBuilder.Callback {
            override fun onSuccess(success: Boolean) {
                finish()
            }

            override fun onFailed() {
                SimpleToast.show(getString(R.string.login_hint))
            }

        })
    }

    /**
     * The "同意" action only ticks the checkbox and closes the dialog. The user must tap login or
     * WeChat again to proceed.
     */
    private fun popDialog() {
        QMUIDialog.MessageDialogBuilder(this).setTitle("温馨提示")
            .setMessage("请先阅读并同意《注册服务协议》及《隐私政策》")

            .addAction("取消") { dialog, _ ->
                dialog.dismiss()
            }
            .addAction(0, "同意", 2) { dialog, _ ->
                findViewById<CheckBox>(R.id.tv_protocal).isChecked = true
                dialog.dismiss()
            }
            .create(currentDialogStyle)
            .show()
    }
}
