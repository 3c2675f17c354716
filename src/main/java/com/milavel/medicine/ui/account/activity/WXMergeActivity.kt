/*
 * Links an account from a third-party sign-in to a phone number in two steps on one screen. Step
 * one sends an SMS code to the phone and submits phone, code and unionId through
 * `WXViewModel.merge`. If that merge ends in an error of type `TYPE_MERGE`, the screen hides
 * `group_one`, shows `group_two`, and asks for a password. `commit` then sends the password
 * together with the step-one fields and the profile values from `Params`. Both the merge result
 * and the set-password result go through `AccountHelper.login`, and a successful login leads to
 * `logSucceed`.
 */
package com.milavel.medicine.ui.account.activity

import com.milavel.base.utils.setBackgroundDividerEnabled
import android.os.Bundle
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

import cn.jpush.android.api.JPushInterface

import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton
import com.milavel.base.bean.ErrorBean
import com.milavel.base.config.AccountHelper
import com.milavel.base.utils.SimpleToast
import com.milavel.base.utils.StringUtils
import com.milavel.base.utils.TDevice
import com.milavel.medicine.R
import com.milavel.medicine.ui.account.bean.LoginEvent
import com.milavel.medicine.ui.account.viewmodel.WXViewModel

import java.io.Serializable

import okhttp3.MultipartBody

import org.greenrobot.eventbus.EventBus
import android.app.Activity

/**
 * The screen reuses the `activity_find_pwd` layout. It switches between its two input groups by
 * visibility instead of starting a new screen, and all results arrive through LiveData observers
 * and `onError`.
 */
class WXMergeActivity : AccountBaseActivity<WXViewModel>(), View.OnClickListener {

    /**
     * A new timer is built on each accepted code request in `getSmsCode`, but it is started only
     * by the `sms` observer. If the request fails, the timer is never started.
     */
    private var mTimer: CountDownTimer? = null

    /**
     * This is true from a successful send until `onFinish`. `onError` checks it so that a failed
     * request frees the code button while a running countdown keeps it locked.
     */
    private var mTimerRunning = false

    /**
     * This holds the profile values sent in both forms. After `initBundle` returns true, it is
     * non-null.
     */
    private var mParams: Params? = null

    /**
     * This must stay `Serializable` because it is passed in the bundle under the key "param".
     */
    data class Params(
            var unionId: String,
            var nickName: String,
            var headImgUrl: String
    ):Serializable

    override fun initBundle(bundle: Bundle?): Boolean {
        if (bundle?.getSerializable("param")!=null) {
            mParams = bundle?.getSerializable("param") as Params
        }
        // If the bundle has no Params, the method returns false instead of calling the base
        // class's `initBundle`.
        if(mParams == null){
            SimpleToast.show("缺少参数")
            return false
        }
        return super.initBundle(bundle)
    }

    override fun getContentView(): Int {
        return R.layout.activity_find_pwd
    }

    override fun providerVMClass(): Class<WXViewModel> = WXViewModel::class.java

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.bt_commit -> commit()
            R.id.bt_next -> next()
            R.id.bt_sms -> {
                getSmsCode()
            }
        }
    }

    override fun initWidget() {
        super.initWidget()
        findViewById<QMUITopBarLayout>(R.id.topbar).run {
            setBackgroundDividerEnabled(false)
            setTitle("微信登录")
            addLeftBackImageButton().setOnClickListener{ finish() }
        }
        findViewById<TextView>(R.id.bt_sms).setOnClickListener(this)
        findViewById<QMUIRoundButton>(R.id.bt_next).setOnClickListener(this)
        findViewById<QMUIRoundButton>(R.id.bt_commit).setOnClickListener(this)

        // The first watcher enables `bt_next` based on the step-one fields. The second watcher
        // enables `bt_commit` based on the password fields.
        val textWatcher1 = object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                checkEnable()
            }

        }
        val textWatcher2 = object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                checkEnable_()
            }

        }

        findViewById<EditText>(R.id.et_phone).addTextChangedListener(textWatcher1)
        findViewById<EditText>(R.id.et_sms).addTextChangedListener(textWatcher1)
        findViewById<EditText>(R.id.et_pwd).addTextChangedListener(textWatcher2)
        findViewById<EditText>(R.id.et_ok_pwd).addTextChangedListener(textWatcher2)
    }

    /**
     * The next button is enabled only for a valid phone number plus a non-empty code. For example,
     * an empty code field keeps the button disabled even when the phone number is valid.
     */
    private fun checkEnable() {
        val phone = findViewById<EditText>(R.id.et_phone).text.toString().trim()
        val sms = findViewById<EditText>(R.id.et_sms).text.toString().trim()
        val isOk = !TextUtils.isEmpty(phone) && StringUtils.isValidPhone(phone)
                && !TextUtils.isEmpty(sms)
        findViewById<QMUIRoundButton>(R.id.bt_next).isEnabled = isOk
    }

    /**
     * This only checks that both fields are non-empty. Length and matching are checked later in
     * `commit`.
     */
    private fun checkEnable_() {
        val pwd = findViewById<EditText>(R.id.et_pwd).text.toString().trim()
        val pwdAgain = findViewById<EditText>(R.id.et_ok_pwd).text.toString().trim()
        val isOk = !TextUtils.isEmpty(pwd) && !TextUtils.isEmpty(pwdAgain)
        findViewById<QMUIRoundButton>(R.id.bt_commit).isEnabled = isOk
    }

    override fun startObserve() {
        super.startObserve()

        // This confirms that the code was sent. Starting the countdown here, and not when the
        // request is made, means a failed request never shows a countdown.
        mViewModel.sms.observe(this, Observer {
            dismissProgressDialog()
            Toast.makeText(this, "验证码发送成功", Toast.LENGTH_SHORT).show()
            mTimerRunning = true
            mTimer?.start()
            findViewById<EditText>(R.id.et_sms).requestFocus()
        })

        // A merge that logs in at once finishes the flow here. A merge that needs a password
        // arrives as a `TYPE_MERGE` error in `onError` instead.
        mViewModel.mergeData.observe(this, Observer {
            dismissProgressDialog()
            if (AccountHelper.login(it!!)) {
                logSucceed()
            } else {
                Toast.makeText(this, "登录失败", Toast.LENGTH_SHORT).show()
            }
        })

        // This is the result of `setPwd`, and it is handled the same way as a successful merge.
        mViewModel.setData.observe(this, Observer {
            dismissProgressDialog()
            if (AccountHelper.login(it!!)) {
                logSucceed()
            } else {
                Toast.makeText(this, "登录失败", Toast.LENGTH_SHORT).show()
            }
        })

    }

    /**
     * Every error closes the base progress dialog through `super`. A `TYPE_MERGE` error moves the
     * user to the password step. Any other error while no countdown is running clears the button
     * tag so the user can ask for a code again.
     */
    override fun onError(error: ErrorBean) {
        super.onError(error)
        if(error.type == WXViewModel.TYPE_MERGE){
            SimpleToast.show("请设置密码")
            findViewById<Group>(R.id.group_one).visibility = View.GONE
            findViewById<Group>(R.id.group_two).visibility = View.VISIBLE
        } else if (!mTimerRunning) {
            findViewById<TextView>(R.id.bt_sms).tag = null
        }
    }

    private fun getSmsCode() {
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
        // The button's tag works as a lock: it is set here and cleared in onFinish, or in onError
        // when the code was not sent, so taps during the countdown get the "rest a bit" toast
        // instead of another request.
        if (null == findViewById<TextView>(R.id.bt_sms).tag) {
            findViewById<TextView>(R.id.bt_sms).tag = true
            // The timer runs for 60000 ms with a 1000 ms tick. For example, with 45000 ms left,
            // `onTick` shows the code label followed by "(45)".
            mTimer = object : CountDownTimer(60 * 1000, 1 * 1000) {
                override fun onFinish() {
                    mTimerRunning = false
                    findViewById<TextView>(R.id.bt_sms).tag = null
                    findViewById<TextView>(R.id.bt_sms).text = "获取验证码"
                }

                override fun onTick(millisUntilFinished: Long) {
                    findViewById<TextView>(R.id.bt_sms).text = String.format("%s%s%d%s",
                            "获取验证码", "(", millisUntilFinished / 1000, ")")
                }
            }
            requestSms(phone)
        } else {
            Toast.makeText(this, "别激动,休息一下呗!", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * 获取验证码
     */
    private fun requestSms(phone: String) {
        showProgressDialog()
        // The phone number is sent as typed, without trimming, together with the fixed argument
        // "6".
        mViewModel?.sms(phone, "6")
    }

    private fun next() {
        // This reads the phone number without checking it again. `bt_next` is enabled only when
        // `checkEnable` accepted the number.
        val phone = findViewById<EditText>(R.id.et_phone).text.toString()
        val sms = findViewById<EditText>(R.id.et_sms).text.toString()
        if (TextUtils.isEmpty(sms)) {
            findViewById<EditText>(R.id.et_sms).requestFocus()
            SimpleToast.show("请输入验证码")
            return
        }
        val params = MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("phone", phone)
                .addFormDataPart("code", sms)
                .addFormDataPart("unionId", mParams?.unionId?:"")

        showProgressDialog()
        mViewModel?.merge(params.build())
    }

    override fun onBackPressed() {
        // While the password step is showing, the back button returns to step one instead of
        // closing the screen.
        if(findViewById<Group>(R.id.group_two).visibility == View.VISIBLE){
            findViewById<Group>(R.id.group_one).visibility = View.VISIBLE
            findViewById<Group>(R.id.group_two).visibility = View.GONE
        }else{
            super.onBackPressed()
        }
    }

    private fun commit() {
        // The phone number and code come from the step-one fields, which still hold their values
        // because those fields were only hidden.
        val phone = findViewById<EditText>(R.id.et_phone).text.toString()
        val sms = findViewById<EditText>(R.id.et_sms).text.toString().trim()
        val pwd = findViewById<EditText>(R.id.et_pwd).text.toString().trim()
        val pwdAgain = findViewById<EditText>(R.id.et_ok_pwd).text.toString().trim()
        if (TextUtils.isEmpty(pwd)) {
            Toast.makeText(this, "请输入密码", Toast.LENGTH_SHORT).show()
            findViewById<EditText>(R.id.et_pwd).requestFocus()
            return
        } else {
            // The password length is checked after trimming. A length from 6 to 16 passes: for
            // example, 5 characters is rejected and 16 is accepted.
            if (pwd.length > 16 || pwd.length < 6) {
                Toast.makeText(this, "密码格式为6-16位数字，字母或符号", Toast.LENGTH_SHORT).show()
                findViewById<EditText>(R.id.et_pwd).requestFocus()
                return
            }
        }
        if (TextUtils.isEmpty(pwdAgain)) {
            Toast.makeText(this, "请再次输入密码", Toast.LENGTH_SHORT).show()
            findViewById<EditText>(R.id.et_ok_pwd).requestFocus()
            return
        } else {
            // Passwords are compared only after both fields are non-empty and the first one has
            // passed the length check.
            if (pwd != pwdAgain) {
                Toast.makeText(this, "两次密码输入不一致", Toast.LENGTH_SHORT).show()
                findViewById<EditText>(R.id.et_ok_pwd).requestFocus()
                return
            }
        }
        // When `mParams` is null, nothing is sent and no message is shown.
        if(mParams != null) {
            val params = MultipartBody.Builder()
                    .setType(MultipartBody.FORM)
                    .addFormDataPart("phone", phone)
                    .addFormDataPart("code", sms)
                    .addFormDataPart("pwd", pwd)
                    .addFormDataPart("unionId", mParams?.unionId!!)
                    .addFormDataPart("nickName", mParams?.nickName!!)
                    .addFormDataPart("headImgUrl", mParams?.headImgUrl!!)
                    .addFormDataPart("deviceCode", TDevice.getUUIDPhone())

            showProgressDialog()
            mViewModel.setPwd(params.build())
        }
    }

    /**
     * The method shows a success message, posts `LoginEvent(1)` on the default EventBus, sets a
     * JPush alias from the user id when logged in, and then sets `RESULT_OK` before calling
     * `sendLocalReceiver`.
     */
    private fun logSucceed() {
        Toast.makeText(this, "登录成功", Toast.LENGTH_SHORT).show()
        EventBus.getDefault().post(LoginEvent(1))
        // 设置 jpush 别名
        if (AccountHelper.isLogin()) {
            // The alias is "uid_" followed by the user id. For example, user 42 gets the alias
            // "uid_42".
            JPushInterface.setAlias(this@WXMergeActivity, 1,
                    "uid_" + AccountHelper.getUserId())
        }
        setResult(Activity.RESULT_OK)
        sendLocalReceiver()
    }
}
