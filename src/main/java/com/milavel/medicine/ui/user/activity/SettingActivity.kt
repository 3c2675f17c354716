/*
 * Settings screen that routes taps on its rows to other screens and runs account, push and cache
 * actions. Rows that need an account check AccountHelper.isLogin() first; when logged out they
 * show a toast and open SmsLoginActivity instead. The push toggle and account deletion send
 * requests through SettingViewModel, and their results come back through the LiveData observers
 * set up in startObserve. pushStatus is shared by the click handler and the push observer: the
 * click sends the inverted value, and only the observer flips and saves it. The cache size label
 * is recomputed on every resume and set straight to "0KB" after clearing or logging out.
 */
package com.milavel.medicine.ui.user.activity

import com.milavel.base.utils.setBackgroundDividerEnabled
import android.content.Intent
import android.os.Build
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import cn.jpush.android.api.JPushInterface
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton
import com.milavel.base.bean.currentDialogStyle
import com.milavel.base.config.AccountHelper
import com.milavel.base.utils.FileUtil
import com.milavel.base.utils.MethodsCompat
import com.milavel.base.utils.UIHelper
import com.milavel.base.view.SimplexToast
import com.milavel.medicine.R
import com.milavel.medicine.WebActivity
import com.milavel.medicine.config.AppContext
import com.milavel.medicine.config.BaseVMActivity
import com.milavel.medicine.ui.account.activity.SmsLoginActivity
import com.milavel.medicine.ui.account.activity.UpgradePwdActivity
import com.milavel.medicine.ui.account.bean.LoginEvent
import com.milavel.medicine.ui.address.activity.AddressActivity
import com.milavel.medicine.ui.user.viewmodel.SettingViewModel
import org.greenrobot.eventbus.EventBus
import timber.log.Timber

class SettingActivity : BaseVMActivity<SettingViewModel>(), View.OnClickListener {
    override fun getContentView(): Int {
        return R.layout.activity_setting
    }

    /**
     * Read once when the activity is constructed. The value 1 shows the open icon and any other
     * value shows the closed one.
     */
    var pushStatus = AccountHelper.getIsPush()

    override fun providerVMClass(): Class<SettingViewModel> {
        return SettingViewModel::class.java
    }

    override fun onClick(v: View?) {
        // When v is null, id is null, no branch matches and the tap is ignored.
        val id = v?.id
        when {
            id == R.id.tv_feedback -> {
                if (AccountHelper.isLogin()) {
                    startActivity(Intent(this, FeedbackActivity::class.java))
                } else {
                    SimplexToast.show("请先登录")
                    startActivity(Intent(this, SmsLoginActivity::class.java))
                }
            }
            id == R.id.iv_push -> {
                if (AccountHelper.isLogin()) {
                    showProgressDialog()
                    // Sends the inverse of the current state (0 sends 1, anything else sends 0)
                    // but leaves pushStatus unchanged. The flag, the stored setting and the icon
                    // change only when pushSwitchData emits.
                    mViewModel?.pushSwitch(if (pushStatus == 0) 1 else 0)
                } else {
                    SimplexToast.show("请先登录")
                    startActivity(Intent(this, SmsLoginActivity::class.java))
                }
            }
            id == R.id.tv_about -> {
                startActivity(Intent(this, AboutusActivity::class.java))
            }
            id == R.id.tv_address -> {
                if (AccountHelper.isLogin()) {
                    startActivity(Intent(this, AddressActivity::class.java))
                } else {
                    SimplexToast.show("请先登录")
                    startActivity(Intent(this, SmsLoginActivity::class.java))
                }
            }
            // Tapping either the clear row or the size text clears the cache. The label is then
            // set directly rather than recalculated by calculateCacheSize.
            id == R.id.tv_clear || id == R.id.tv_cache -> {
                UIHelper.clearAppCache(false)
                findViewById<TextView>(R.id.tv_cache).text = "0KB"
            }
            // There is no login check here because onResume hides this button while logged out.
            id == R.id.bt_logout -> {
                // 退出登录
                logoutDialog()
            }
            id == R.id.tv_info_set -> {
                // 个人信息设置
                if (AccountHelper.isLogin()) {
                    startActivity(Intent(this, PersonalActivity::class.java))
                } else {
                    SimplexToast.show("请先登录")
                    startActivity(Intent(this, SmsLoginActivity::class.java))
                }
            }
            id == R.id.tv_policy -> {
                // 隐私政策
                startActivity(
                    Intent(this, WebActivity::class.java).putExtra(
                        "param",
                        WebActivity.Params("隐私政策", "https://www.shop.example/user/Index/helpDetails?id=1")
                    )
                )
            }
            id == R.id.tv_protocal -> {
                // 用户协议
                startActivity(
                    Intent(this, WebActivity::class.java).putExtra(
                        "param",
                        WebActivity.Params("用户协议", "https://www.shop.example/user/passport/userProtocol")
                    )
                )
            }
            id == R.id.tv_update_pwd -> {
                // 修改密码
                if (AccountHelper.isLogin()) {
                    startActivity(Intent(this, UpgradePwdActivity::class.java))
                } else {
                    SimplexToast.show("请先登录")
                    startActivity(Intent(this, SmsLoginActivity::class.java))
                }
            }
            id == R.id.tv_logoff -> {
                if (AccountHelper.isLogin()) {
                    logoffDialog()
                } else {
                    SimplexToast.show("请先登录")
                    startActivity(Intent(this, SmsLoginActivity::class.java))
                }
            }
        }
    }

    override fun startObserve() {
        super.startObserve()
        mViewModel.run {
            // The emitted value is ignored; any emission ends the progress dialog opened in
            // logoffDialog and runs the shared logout path with the deletion wording.
            logOffData.observe(this@SettingActivity) {
                dismissProgressDialog()
                logout(true)
            }
            pushSwitchData.observe(this@SettingActivity) {
                // Toggles relative to the current flag instead of reading the emitted value, so
                // each emission flips the state once. The new value is persisted and the icon uses
                // the same 1-means-open mapping as initWidget.
                pushStatus = if (pushStatus == 0) 1 else 0
                AccountHelper.setIsPush(pushStatus)
                findViewById<ImageView>(R.id.iv_push)?.setImageResource(if (pushStatus == 1) R.mipmap.ic_user_putsh_open else R.mipmap.ic_user_push_close)
                dismissProgressDialog()
            }
        }
    }

    private fun logoffDialog() {
        QMUIDialog.MessageDialogBuilder(this)
            .setTitle("温馨提示")
            .setMessage("您确认要注销当前账号吗？")
            .addAction("取消") { dialog, index -> dialog.dismiss() }
            .addAction(0, "确定", 2) { dialog, index ->
                // 提交注销
                showProgressDialog()
                // The progress dialog shown just before this is dismissed by the logOffData
                // observer, not here.
                mViewModel?.logoff()
                dialog.dismiss()
            }
            .create(currentDialogStyle).show()
    }

    private fun logoutDialog() {
        QMUIDialog.MessageDialogBuilder(this)
            .setTitle("温馨提示")
            .setMessage("您确认要退出登录吗？")
            .addAction("取消") { dialog, index -> dialog.dismiss() }
            .addAction(0, "确定", 2) { dialog, index ->
                logout(false)
                // logout(false) runs before the dialog closes, so the toast uses the plain logout
                // wording.
                dialog.dismiss()
            }
            .create(currentDialogStyle).show()
    }

    override fun initWidget() {
        super.initWidget()

        findViewById<QMUITopBarLayout>(R.id.topbar)?.let {
            it.setTitle("设置")
            it.setBackgroundDividerEnabled(false)
            // The back button only finishes this activity.
            it.addLeftBackImageButton().setOnClickListener { finish() }
        }
        findViewById<TextView>(R.id.tv_feedback).setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_push).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_about).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_address).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_clear).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_cache).setOnClickListener(this)
        findViewById<QMUIRoundButton>(R.id.bt_logout).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_info_set).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_policy).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_protocal).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_update_pwd).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_logoff).setOnClickListener(this)

        // Sets the initial icon from the pushStatus read at construction.
        findViewById<ImageView>(R.id.iv_push)?.setImageResource(if (pushStatus == 1) R.mipmap.ic_user_putsh_open else R.mipmap.ic_user_push_close)
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so the size and the logout button's visibility refresh after
        // returning from login or other screens.
        calculateCacheSize()
        if (AccountHelper.isLogin()) {
            findViewById<QMUIRoundButton>(R.id.bt_logout).visibility = View.VISIBLE
        } else {
            findViewById<QMUIRoundButton>(R.id.bt_logout).visibility = View.GONE
        }
    }

    private fun logout(isLogOff: Boolean) {
        // The cache is cleared before the account logout starts. The label is reset inside the
        // success callback, so it stays unchanged if the callback never runs.
        UIHelper.clearAppCache(false)
        try {
            // Exceptions thrown by AccountHelper.logout are caught below and only logged, so the
            // user gets no toast and the button stays visible.
            AccountHelper.logout(findViewById<QMUIRoundButton>(R.id.bt_logout)) {
                findViewById<TextView>(R.id.tv_cache).text = "0KB"
                // 退出成功后的回调
                EventBus.getDefault().post(LoginEvent(2))
                SimplexToast.show(if (isLogOff) "注销成功" else "退出成功")
                // 清除别名
                JPushInterface.deleteAlias(this, 1)
                findViewById<QMUIRoundButton>(R.id.bt_logout).visibility = View.GONE
            }
        } catch (e: Exception) {
            Timber.e(e.message)
        }
    }

    /**
     * 缓存计算
     */
    private fun calculateCacheSize() {
        // Totals internal files and cache, plus the external cache when the isMethodsCompat check
        // for FROYO passes. For example, 2 MB in files plus 1 MB in cache gives 3 MB before
        // formatting. A total of zero or below shows "0KB" instead of calling formatFileSize.
        var cacheSize = FileUtil.getDirSize(filesDir)
        cacheSize += FileUtil.getDirSize(cacheDir)
        // 包含外部缓存目录
        if (AppContext.instance.isMethodsCompat(Build.VERSION_CODES.FROYO)) {
            cacheSize += FileUtil.getDirSize(MethodsCompat.getExternalCacheDir(this))
        }
        findViewById<TextView>(R.id.tv_cache).text =
            if (cacheSize > 0) FileUtil.formatFileSize(cacheSize) else "0KB"
    }
}
