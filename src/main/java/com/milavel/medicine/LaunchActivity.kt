/*
 * Launch screen that decides where the app goes next and sets up third-party SDKs as it leaves.
 * Results arrive from GatherViewModel: the market-state result, or its error, triggers
 * checkVersion, and the skip result redirects directly. After a short delay, checkVersion either
 * shows the rules dialog on the first run of this version or redirects. The mFirst flag, refreshed
 * in onResume, is read by these paths. redirectTo runs setNew before starting the next screen, so
 * the version code is stored and the SDKs are set up first.
 */
package com.milavel.medicine

import android.Manifest
import android.app.Application
import android.content.Intent
import android.os.Looper
import cn.jpush.android.api.JPushInterface
import com.tencent.bugly.crashreport.CrashReport
import com.umeng.analytics.MobclickAgent
import com.umeng.commonsdk.UMConfigure
import com.milavel.base.bean.ErrorBean
import com.milavel.base.bean.MARKET_CHECKED
import com.milavel.base.config.AccountHelper
import com.milavel.base.utils.SharedPreferencesHelper
import com.milavel.base.utils.TDevice
import com.milavel.medicine.config.AppContext
import com.milavel.medicine.config.BaseVMActivity
import com.milavel.medicine.ease.EaseUtils
import com.milavel.medicine.main.dialog.RuleDialog
import com.milavel.medicine.ui.account.viewmodel.GatherViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import pub.devrel.easypermissions.AfterPermissionGranted
import pub.devrel.easypermissions.EasyPermissions

/**
 *  启动页
 */
class LaunchActivity : BaseVMActivity<GatherViewModel>(), EasyPermissions.PermissionCallbacks {

    private var mFirst = false

    override fun getContentView(): Int {
        return R.layout.app_start
    }

    override fun initData() {
        super.initData()
        mViewModel.checkState(TDevice.getVersionCode(this).toString())
    }

    override fun onResume() {
        super.onResume()
        // A missing key reads as -1, so a fresh install counts as first. For example, stored 12
        // and current 13 gives true, until setNew stores 13.
        mFirst = SharedPreferencesHelper[AppContext.instance, "first_install", -1] < TDevice.getVersionCode(AppContext.instance)
    }

    /**
     * desc : 页面跳转
     */
    private fun redirectTo() {
        // Runs on the caller's thread, which is the IO coroutine when reached from the redirect
        // branch of checkVersion.
        setNew()
        if (mFirst) {
            startActivity(Intent(this@LaunchActivity, LaucherGuiderActivity::class.java))
        } else {
            startActivity(Intent(this@LaunchActivity, MainActivity::class.java))
        }
        finish()
    }

    override fun startObserve() {
        super.startObserve()
        mViewModel?.run {
            skipData.observe(this@LaunchActivity) {
                dismissProgressDialog()
                redirectTo()
            }

            marketData.observe(this@LaunchActivity) {
                // Only status "2" marks the market as checked. Any result still continues to
                // checkVersion.
                MARKET_CHECKED = it.status == "2"
                checkVersion()
            }
        }
    }

    /**
     * A denied request still goes on to skip with the device id, so the launch continues without
     * the permission.
     */
    override fun onPermissionsDenied(requestCode: Int, perms: MutableList<String>) {
        mViewModel.skip(TDevice.getUUIDPhone())
    }

    override fun onPermissionsGranted(requestCode: Int, perms: MutableList<String>) {

    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Hands the results to EasyPermissions, which dispatches them to these callbacks and
        // re-runs the annotated checkPermission.
        EasyPermissions.onRequestPermissionsResult(requestCode,permissions,grantResults,this)
    }

    override fun providerVMClass(): Class<GatherViewModel>? {
        return GatherViewModel::class.java
    }

    override fun onError(error: ErrorBean) {
        super.onError(error)
        // A failed market check still advances, so the screen moves on even when that request
        // fails.
        if (error.type==GatherViewModel.TYPE_CHECK_MARKET){
            checkVersion()
        }
    }

    /**
     * The 500ms wait runs on IO. Only the dialog path switches to Main; the redirect path calls
     * redirectTo from the IO coroutine.
     */
    private fun checkVersion() {
        launch(Dispatchers.IO) {
            delay(500)
            if (mFirst) {
                withContext(Dispatchers.Main) {
                    popDialog()
                }
            } else {
                redirectTo()
            }
        }
    }

    /**
     * 欢迎页-规则
     */
    internal fun popDialog() {
        RuleDialog(this) {
            // A result of 0 from the dialog finishes this screen without redirecting. Any other
            // value continues like a normal launch.
            if (it == 0) {
                finish()
            } else {
                redirectTo()
            }
        }
    }

    private fun setNew() {
        CrashReport.initCrashReport(AppContext.instance, "YOUR_BUGLY_APP_ID", false)
        val versionCode = TDevice.getVersionCode(AppContext.instance)
        // Storing the current version code here is what turns mFirst false at the next onResume
        // check.
        SharedPreferencesHelper[AppContext.instance, "first_install"] = versionCode
        AccountHelper.init(AppContext.instance as Application)
        JPushInterface.setDebugMode(false)
        JPushInterface.init(AppContext.instance)
        if (AccountHelper.isLogin()) {
            JPushInterface.setAlias(AppContext.instance, 1, "uid_" + AccountHelper.getUserId())
        }
        // Gives the current thread a looper when it has none, as on the IO coroutine path, before
        // EaseUtils.init runs.
        if (Looper.myLooper() == null) {
            Looper.prepare()
        }
        EaseUtils.init(AppContext.instance)
        UMConfigure.init(applicationContext, "YOUR_UMENG_APP_KEY", "Android", UMConfigure.DEVICE_TYPE_PHONE, "")
        UMConfigure.setLogEnabled(false)
        UMConfigure.submitPolicyGrantResult(applicationContext, true)
        MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO)
    }

    /**
     * The annotation makes EasyPermissions call this method again once request code
     * APPLY_PHONE_STATE is granted, and the call then takes the hasPermissions branch. That is why
     * onPermissionsGranted is empty.
     */
    @AfterPermissionGranted(APPLY_PHONE_STATE)
    private fun checkPermission() {
        val perms = arrayOf(Manifest.permission.READ_PHONE_STATE)
        if (EasyPermissions.hasPermissions(this, *perms)) {
            mViewModel.skip(TDevice.getUUIDPhone())
        } else {
            EasyPermissions.requestPermissions(this, "请授予读取手机权限", APPLY_PHONE_STATE, *perms)
        }
    }

    companion object {
        const val APPLY_PHONE_STATE = 1

    }
}
