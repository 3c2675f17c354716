/*
 * Runs a two-step password recovery screen: step one takes a phone number and an SMS code, and
 * step two takes a new password twice. getSmsCode checks the phone, marks the SMS button's tag as
 * busy, builds a 60-second countdown and asks the view model for a code. The sms observer starts
 * that countdown, and onError clears the tag when the failure is of the SMS type. next and
 * onBackPressed switch between the two view groups. commit checks the passwords and posts a
 * multipart form, and the find observer then opens LoginActivity, sets RESULT_OK and finishes.
 */
package com.milavel.medicine.ui.account.activity

import com.milavel.base.utils.setBackgroundDividerEnabled
import android.app.Activity
import android.content.Intent
import android.os.CountDownTimer
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import androidx.constraintlayout.widget.Group
import androidx.lifecycle.Observer
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton
import com.milavel.base.bean.ErrorBean
import com.milavel.base.utils.StringUtils
import com.milavel.medicine.R
import com.milavel.medicine.ui.account.viewmodel.RegisterViewModel
import okhttp3.MultipartBody

class FindPwdActivity : AccountBaseActivity<RegisterViewModel>(), View.OnClickListener {
    /**
     * Null until the first accepted code request, so mTimer?.start() in the sms observer does
     * nothing before then; each new request replaces it.
     */
    private var mTimer: CountDownTimer? = null
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.bt_sms -> getSmsCode()
            R.id.bt_next -> next()
            R.id.bt_commit -> commit()
        }
    }

    override fun initWidget() {
        super.initWidget()

        val topbar = findViewById<QMUITopBarLayout>(R.id.topbar)
        topbar.setBackgroundDividerEnabled(false)
        topbar.setTitle("找回密码")
        topbar.addLeftBackImageButton().setOnClickListener { finish() }

        findViewById<TextView>(R.id.bt_sms).setOnClickListener(this)
        findViewById<QMUIRoundButton>(R.id.bt_next).setOnClickListener(this)
        findViewById<QMUIRoundButton>(R.id.bt_commit).setOnClickListener(this)

        // Rechecks the step-one button on every keystroke in the phone and code fields.
        val watcher = object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {}

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                checkEnable()
            }
        }

        // Rechecks the step-two button on every keystroke in either password field.
        val watcher_ = object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {}

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                checkEnable_()
            }
        }
        findViewById<EditText>(R.id.et_phone).addTextChangedListener(watcher)
        findViewById<EditText>(R.id.et_sms).addTextChangedListener(watcher)
        findViewById<EditText>(R.id.et_pwd).addTextChangedListener(watcher_)
        findViewById<EditText>(R.id.et_ok_pwd).addTextChangedListener(watcher_)
    }

    private fun checkEnable() {
        val phone = findViewById<EditText>(R.id.et_phone).text.toString().trim()
        val sms = findViewById<EditText>(R.id.et_sms).text.toString().trim()
        // Both values are trimmed first, so a phone that passes isValidPhone with an empty code
        // still leaves next disabled.
        val flag = !TextUtils.isEmpty(phone) && StringUtils.isValidPhone(phone) && !TextUtils.isEmpty(sms)
        findViewById<QMUIRoundButton>(R.id.bt_next).isEnabled = flag
    }

    private fun checkEnable_() {
        val pwd = findViewById<EditText>(R.id.et_pwd).text.toString().trim()
        val pwd_ok = findViewById<EditText>(R.id.et_ok_pwd).text.toString().trim()
        // Only emptiness is checked here; length and matching are checked in commit, so the button
        // can be enabled for a password that commit then rejects.
        val flag = !TextUtils.isEmpty(pwd) && !TextUtils.isEmpty(pwd_ok)
        findViewById<QMUIRoundButton>(R.id.bt_commit).isEnabled = flag
    }

    override fun startObserve() {
        super.startObserve()
        val vm = mViewModel
        // A successful recovery closes the progress dialog and leaves the screen through
        // logSucceed.
        vm.find.observe(this, Observer {
            dismissProgressDialog()
            logSucceed()
        })
        // The countdown starts only here, after the send succeeds, and focus moves to the code
        // field so it can be typed at once.
        vm.sms.observe(this, Observer {
            dismissProgressDialog()
            Toast.makeText(this, "验证码发送成功", Toast.LENGTH_SHORT).show()
            mTimer?.start()
            findViewById<EditText>(R.id.et_sms).requestFocus()
        })
    }

    override fun onError(error: ErrorBean) {
        super.onError(error)
        // Only SMS-type errors clear the busy tag, so the code can be requested again; other
        // errors leave it as it is.
        if (error.type == RegisterViewModel.TYPE_SMS) findViewById<TextView>(R.id.bt_sms).tag = null
    }

    private fun getSmsCode() {
        // Unlike checkEnable, this value is not trimmed before it is checked and sent.
        val phone = findViewById<EditText>(R.id.et_phone).text.toString()
        if (TextUtils.isEmpty(phone)) {
            Toast.makeText(this, "请输入手机号", Toast.LENGTH_SHORT).show()
            findViewById<EditText>(R.id.et_phone).requestFocus()
            return
        }

        if (!StringUtils.isValidPhone(phone)) {
            Toast.makeText(this, "手机号格式不正确", Toast.LENGTH_SHORT).show()
            findViewById<EditText>(R.id.et_phone).requestFocus()
            return
        }

        // The tag marks a running countdown so the code cannot be requested again meanwhile
        if (findViewById<TextView>(R.id.bt_sms).tag == null) {
            findViewById<TextView>(R.id.bt_sms).tag = true
            // The countdown is built before the request but only started once the sms observer
            // fires; a failed send clears the tag in onError, so the code can be asked for again.
            mTimer = object : CountDownTimer(60000, 1000) {
                override fun onFinish() {
                    findViewById<TextView>(R.id.bt_sms).tag = null
                    findViewById<TextView>(R.id.bt_sms).text = "获取验证码"
                }

                override fun onTick(millisUntilFinished: Long) {
                    // Integer division rounds down; for example, 59400 ms remaining shows 59 in
                    // parentheses after the label.
                    findViewById<TextView>(R.id.bt_sms).text = "${"获取验证码" + "(" + millisUntilFinished / 1000}" + ")"
                }
            }
            requestSms(phone)
        } else {
            // The tag is still set, either because the countdown is running or because the request
            // has not answered yet, so the user gets a toast instead.
            Toast.makeText(this, "别激动,休息一下呗!", Toast.LENGTH_SHORT).show()
        }
    }

    private fun requestSms(phone: String) {
        showProgressDialog()
        mViewModel?.sms(phone, "3")
    }

    private fun next() {
        // Only the visible group changes; the phone and code stay in their fields and are read
        // again in commit.
        findViewById<Group>(R.id.group_one).visibility = View.GONE
        findViewById<Group>(R.id.group_two).visibility = View.VISIBLE
    }

    override fun onBackPressed() {
        // On step two, back returns to step one instead of closing the activity.
        if (findViewById<Group>(R.id.group_two).visibility == View.VISIBLE) {
            findViewById<Group>(R.id.group_one).visibility = View.VISIBLE
            findViewById<Group>(R.id.group_two).visibility = View.GONE
        } else {
            super.onBackPressed()
        }
    }

    private fun commit() {
        val phone = findViewById<EditText>(R.id.et_phone).text.toString()
        val sms = findViewById<EditText>(R.id.et_sms).text.toString().trim()

        val pwd = findViewById<EditText>(R.id.et_pwd).text.toString().trim()
        val pwd_ok = findViewById<EditText>(R.id.et_ok_pwd).text.toString().trim()

        if (TextUtils.isEmpty(pwd)) {
            Toast.makeText(this, "请输入密码", Toast.LENGTH_SHORT).show()
            findViewById<EditText>(R.id.et_pwd).requestFocus()
            return
        }

        // The trimmed length must be between 6 and 16 inclusive; for example, 5 characters are
        // rejected and 16 are accepted.
        if (pwd.length > 16 || pwd.length < 6) {
            Toast.makeText(this, "密码格式为6-16位数字，字母或符号", Toast.LENGTH_SHORT).show()
            findViewById<EditText>(R.id.et_pwd).requestFocus()
            return
        }

        if (TextUtils.isEmpty(pwd_ok)) {
            Toast.makeText(this, "请再次输入密码", Toast.LENGTH_SHORT).show()
            findViewById<EditText>(R.id.et_ok_pwd).requestFocus()
            return
        }

        if (pwd != pwd_ok) {
            Toast.makeText(this, "两次密码输入不一致", Toast.LENGTH_SHORT).show()
            findViewById<EditText>(R.id.et_ok_pwd).requestFocus()
            return
        }

        // Sends the untrimmed phone, the trimmed code and the password; the confirmation field is
        // only compared and is never sent.
        val body = MultipartBody.Builder().setType(MultipartBody.FORM)
            .addFormDataPart("phone", phone)
            .addFormDataPart("code", sms)
            .addFormDataPart("pwd", pwd)

        showProgressDialog()
        mViewModel.findPwd(body.build())
    }

    private fun logSucceed() {
        Toast.makeText(this, "找回密码成功", Toast.LENGTH_SHORT).show()
        startActivity(Intent(this, LoginActivity::class.java))
        // The result is set before finish so that the calling activity receives RESULT_OK while
        // LoginActivity opens.
        setResult(Activity.RESULT_OK)
        finish()
    }

    /**
     * Supplies the view model class to the base activity, which creates mViewModel from it.
     */
    override fun providerVMClass(): Class<RegisterViewModel>? = RegisterViewModel::class.java

    override fun getContentView(): Int = R.layout.activity_find_pwd
}
