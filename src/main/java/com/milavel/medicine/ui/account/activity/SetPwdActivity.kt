/*
 * Sets an account password from two matching entries and submits it with the phone and code passed
 * in by the caller. initBundle demands a Param, initWidget wires the inputs, commit validates and
 * sends a multipart form to the view model's smsLogin_, and the observer in startObserve handles
 * the reply. The reply goes to AccountHelper.login; on success a login event is posted, a push
 * alias is set and RESULT_OK is returned.
 */
package com.milavel.medicine.ui.account.activity

import com.milavel.base.utils.setBackgroundDividerEnabled
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.Toast

import cn.jpush.android.api.JPushInterface

import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton
import com.milavel.base.config.AccountHelper
import com.milavel.base.utils.TDevice
import com.milavel.medicine.R
import com.milavel.medicine.ui.account.bean.LoginEvent
import com.milavel.medicine.ui.account.viewmodel.LoginViewModel

import java.io.Serializable

import okhttp3.MultipartBody

import org.greenrobot.eventbus.EventBus

class SetPwdActivity : AccountBaseActivity<LoginViewModel>(), View.OnClickListener {

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.bt_commit -> {
                commit()
            }
        }
    }

    private var mParam: Param? = null
    /**
     * Reads the Param stored under "param". If it is missing, a toast is shown and false is
     * returned without calling super, so every later step can assume mParam is set.
     */
    override fun initBundle(bundle: Bundle?): Boolean {
        mParam = bundle?.getSerializable("param") as Param?
        if (mParam == null) {
            Toast.makeText(this, "缺少参数", Toast.LENGTH_SHORT).show()
            return false
        }
        return super.initBundle(bundle)
    }

    override fun initWidget() {
        super.initWidget()
        val mTopBar = findViewById<QMUITopBarLayout>(R.id.topbar)
        mTopBar.setBackgroundDividerEnabled(false)
        mTopBar.setTitle("设置密码")
        mTopBar.addLeftBackImageButton().setOnClickListener { finish() }

        findViewById<QMUIRoundButton>(R.id.bt_commit)
                .setOnClickListener(this)
        // One watcher is shared by both fields, so editing either one re-checks whether the button
        // should be enabled.
        val watcher = object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                checkEnable()
            }

        }
        findViewById<EditText>(R.id.et_pwd).addTextChangedListener(watcher)
        findViewById<EditText>(R.id.et_ok_pwd).addTextChangedListener(watcher)
    }

    /**
     * Both trimmed fields must be non-empty. For example, "   " trims to "", so input of only
     * spaces keeps the button disabled.
     */
    private fun checkEnable() {
        val pwd = findViewById<EditText>(R.id.et_pwd).text.toString().trim()
        val newPwd = findViewById<EditText>(R.id.et_ok_pwd).text.toString().trim()
        val enable = !TextUtils.isEmpty(pwd) && !TextUtils.isEmpty(newPwd)
        findViewById<QMUIRoundButton>(R.id.bt_commit)
                .setEnabled(enable)
    }

    override fun startObserve() {
        super.startObserve()
        // The progress dialog opened by commit is closed here before either outcome. The emitted
        // value is handed to AccountHelper.login, whose result decides between success and the
        // failure toast.
        mViewModel.success.observe(this) {
            dismissProgressDialog()
            if (AccountHelper.login(it)) {
                logSucceed()
            } else {
                Toast.makeText(this, "保存失败", Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * Checks run in order: first field non-empty, first field length 6 to 16 after trimming,
     * confirmation non-empty, then both equal. Each failure shows a toast, focuses the field at
     * fault and stops. For example, "abc12" (5 characters) fails the length check, and "abcdef"
     * with "abcdeg" fails equality.
     */
    private fun commit() {
        val pwd = findViewById<EditText>(R.id.et_pwd).text.toString().trim()
        val newPwd = findViewById<EditText>(R.id.et_ok_pwd).text.toString().trim()
        if (TextUtils.isEmpty(pwd)) {
            Toast.makeText(this, "请输入密码", Toast.LENGTH_SHORT).show()
            findViewById<EditText>(R.id.et_pwd).requestFocus()
            return
        } else if (pwd.length > 16 || pwd.length < 6) {
            Toast.makeText(this, "密码格式为6-16位数字，字母或符号", Toast.LENGTH_SHORT).show()
            findViewById<EditText>(R.id.et_pwd).requestFocus()
            return
        }
        if (TextUtils.isEmpty(newPwd)) {
            Toast.makeText(this, "请再次输入密码", Toast.LENGTH_SHORT).show()
            findViewById<EditText>(R.id.et_ok_pwd).requestFocus()
            return
        } else if (pwd != newPwd) {
            Toast.makeText(this, "两次密码输入不一致", Toast.LENGTH_SHORT).show()
            findViewById<EditText>(R.id.et_ok_pwd).requestFocus()
            return
        }

        // phone and code come from mParam, which initBundle has already required, so the !!
        // asserts hold once the activity is set up.
        val requestBody = MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("pwd", pwd)
                .addFormDataPart("phone", mParam?.phone!!)
                .addFormDataPart("code", mParam?.code!!)
                .addFormDataPart("deviceCode", TDevice.getUUIDPhone())

        showProgressDialog()
        mViewModel.smsLogin_(requestBody.build())
    }

    private fun logSucceed() {
        Toast.makeText(this, "设置密码成功", Toast.LENGTH_SHORT).show()
        EventBus.getDefault().post(LoginEvent(1))

        // The alias is "uid_" plus the user id. It is set only if AccountHelper reports a
        // logged-in user after login.
        if (AccountHelper.isLogin()) {
            JPushInterface.setAlias(this, 1, "uid_" + AccountHelper.getUserId())
        }
        setResult(RESULT_OK)
        sendLocalReceiver()
    }

    override fun getContentView(): Int {
        return R.layout.activity_set_pwd
    }

    override fun providerVMClass(): Class<LoginViewModel> {
        return LoginViewModel::class.java
    }

    /**
     * Serializable so the caller can put it in the bundle under the "param" key that initBundle
     * reads.
     */
    data class Param(var phone: String, var code: String) : Serializable
}
