/*
 * Lets the signed-in user change their password: an SMS code is requested for the phone number
 * stored in AccountHelper, then a new password is typed twice and sent with that code. Taps on
 * both buttons go through onClick, and results come back through the RegisterViewModel LiveData
 * watched in startObserve. A successful sms emission starts the countdown; an SMS-type error
 * unlocks the button. A successful upgradePwd emission ends the screen with RESULT_OK.
 */
package com.milavel.medicine.ui.account.activity

import com.milavel.base.utils.setBackgroundDividerEnabled
import android.app.Activity
import android.os.CountDownTimer
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import androidx.lifecycle.Observer
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.milavel.base.bean.EmptyBean
import com.milavel.base.bean.ErrorBean
import com.milavel.base.config.AccountHelper
import com.milavel.medicine.R
import com.milavel.medicine.ui.account.viewmodel.RegisterViewModel
import kotlinx.android.synthetic.main.activity_update_pwd.*
import okhttp3.MultipartBody

class UpgradePwdActivity : AccountBaseActivity<RegisterViewModel>() ,View.OnClickListener{
    override fun onClick(v: View?) {
        when(v?.id){
            R.id.bt_sms -> getSmsCode()
            R.id.bt_commit -> commit()
        }
    }

    override fun initWidget() {
        super.initWidget()
        topbar.apply {
            setBackgroundDividerEnabled(false)
            setTitle("修改密码")
            addLeftBackImageButton().setOnClickListener {
                finish()
            }
        }
        bt_sms.setOnClickListener(this)
        bt_commit.setOnClickListener(this)
        // One watcher is shared by both password fields, so editing either one re-checks the
        // commit button.
        val textWatcher = object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {}
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                checkEnable()
            }
        }
        et_pwd.addTextChangedListener(textWatcher)
        et_ok_pwd.addTextChangedListener(textWatcher)
    }
    private fun checkEnable(){
        val phone = et_pwd.text.toString().trim()
        val code = et_ok_pwd.text.toString().trim()
        // Commit is enabled only when both password fields are non-blank after trimming; the SMS
        // code field has no watcher, so it has no effect on this check.
        bt_commit.isEnabled = !TextUtils.isEmpty(phone) && !TextUtils.isEmpty(code)
    }
    override fun startObserve() {
        super.startObserve()
        mViewModel.run {
            // Any emission here is treated as success: the progress dialog is hidden and the
            // screen closes.
            upgradePwd.observe(this@UpgradePwdActivity, Observer<EmptyBean> {
                dismissProgressDialog()
                logSucceed()
            })
            sms.observe(this@UpgradePwdActivity, Observer {
                dismissProgressDialog()
                Toast.makeText(this@UpgradePwdActivity, "验证码发送成功", Toast.LENGTH_SHORT).show()
                // The timer starts only once the server reports the code was sent; a failed
                // request unlocks the button in onError.
                mTimer?.start()
                et_sms.requestFocus()
            })
        }
    }

    override fun onError(error: ErrorBean) {
        super.onError(error)
        // Only SMS-type errors clear the tag, so a failed code request lets the user tap again at
        // once; other errors leave the tag as it is.
        if (error.type == RegisterViewModel.TYPE_SMS) bt_sms.tag = null
    }

    private fun getSmsCode() {
        val phone = AccountHelper.getUser().phone
        // Without a stored phone number the tap does nothing and shows no message.
        if(phone.isNullOrEmpty()) return
        // A non-null tag marks a countdown in progress; it is set before the request so a second
        // tap during the request is refused, and onFinish, or onError for a failed send, clears it.
        if (bt_sms.tag == null){
            bt_sms.tag = true
            // A fresh timer is built for each accepted tap: 60,000 ms total with a tick every
            // 1,000 ms.
            mTimer = object : CountDownTimer(60*1000,1000){
                override fun onFinish() {
                    bt_sms.tag = null
                    bt_sms.text = "获取验证码"
                }

                override fun onTick(millisUntilFinished: Long) {
                    // Integer division drops the fraction, e.g. 45,300 ms left shows "获取验证码(45)".
                    bt_sms.text = String.format("%s%s%d%s","获取验证码","(",millisUntilFinished/1000,")")
                }
            }
            requestSms(phone)
        }else{
            Toast.makeText(this,"别激动,休息一下呗!", Toast.LENGTH_SHORT)
                .show()
        }
    }
    private fun requestSms(phone: String) {
        showProgressDialog()
        mViewModel?.sms(phone,"8")
    }
    private fun commit(){
        val phone = AccountHelper.getUser().phone
        val code = et_sms.text.toString().trim()
        val pwd = et_pwd.text.toString().trim()
        val okPwd = et_ok_pwd.text.toString().trim()
        if (TextUtils.isEmpty(pwd)){
            Toast.makeText(this,"请输入密码",Toast.LENGTH_SHORT).show()
            et_pwd.requestFocus()
            return
        }
        // The allowed length is 6 to 16 inclusive, so 5 characters are rejected and 16 are
        // accepted.
        if (pwd.length>16 || pwd.length<6){
            Toast.makeText(this,"密码格式为6-16位数字，字母或符号",Toast.LENGTH_SHORT).show()
            et_pwd.requestFocus()
            return
        }
        if (TextUtils.isEmpty(okPwd)){
            Toast.makeText(this,"请再次输入密码",Toast.LENGTH_SHORT).show()
            et_ok_pwd.requestFocus()
            return
        }
        // The checks run in order (empty, length, confirmation empty, mismatch); the first one
        // that fails shows a toast, focuses its field and returns.
        if (pwd!=okPwd){
            Toast.makeText(this,"两次密码输入不一致",Toast.LENGTH_SHORT).show()
            et_ok_pwd.requestFocus()
            return
        }
        // The form holds only the code and the new password; the phone read above is not added.
        val requestBuild = MultipartBody.Builder().setType(MultipartBody.FORM)
            .addFormDataPart("code",code)
            .addFormDataPart("newPwd",pwd)
        showProgressDialog()
        mViewModel.upgradePwd(requestBuild.build())
    }
    private fun logSucceed(){
        Toast.makeText(this,"修改密码成功",Toast.LENGTH_SHORT).show()
        // RESULT_OK tells the calling screen that the change went through.
        setResult(Activity.RESULT_OK)
        finish()
    }
    override fun getContentView(): Int = R.layout.activity_update_pwd

    override fun providerVMClass(): Class<RegisterViewModel> = RegisterViewModel::class.java
    /**
     * Stays null until the first accepted tap, so mTimer?.start() does nothing if sms emits before
     * any timer exists.
     */
    private var mTimer : CountDownTimer? = null

}
