/*
 * Hosts a web page whose URL comes in the "param" extra and lets that page drive navigation
 * through a JavaScript bridge named "contact". The page calls back with a value for call(), a wait
 * signal, or a detail id. Each callback starts another activity, and all but the non-"0" call()
 * path also close this screen. A non-"0" value is kept in mQId, and when a PatientEvent later
 * arrives through EventBus, the patient id and that value are packed into Params and handed to
 * EvaluationSubmitActivity. The empty view covers the page until loading reports completion.
 */
package com.milavel.medicine.ui.healthy.activity

import com.milavel.base.utils.setBackgroundDividerEnabled
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.webkit.JavascriptInterface

import com.qmuiteam.qmui.widget.QMUIEmptyView
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.milavel.base.view.SimplexToast
import com.milavel.medicine.R
import com.milavel.medicine.config.AndroidInterface
import com.milavel.medicine.config.BaseVMActivity
import com.milavel.medicine.ui.doctor.bean.PatientEvent
import com.milavel.medicine.ui.healthy.bean.HealthFinishEvent
import com.milavel.medicine.ui.healthy.viewmodel.HealthyViewModel
import com.milavel.medicine.ui.medicalrecords.activity.SelfMedicalRecordsActivity
import com.milavel.medicine.view.OWebView

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class HealthyAuthActivity : BaseVMActivity<HealthyViewModel>() {
    private var mUrl: String = ""
    /**
     * Set only by the bridge's call() with a value other than "0" and read later by
     * onPatientEvent, so it is still empty if no such call came first.
     */
    private var mQId: String = ""

    override fun providerVMClass(): Class<HealthyViewModel>? {
        return HealthyViewModel::class.java
    }

    override fun initBundle(bundle: Bundle?): Boolean {
        mUrl = bundle?.getString("param") ?: ""
        // An empty or absent extra makes this return false instead of delegating to super.
        if (TextUtils.isEmpty(mUrl)) {
            SimplexToast.show("缺少参数")
            return false
        }

        return super.initBundle(bundle)
    }

    override fun getContentView(): Int = R.layout.activity_healthy_auth

    override fun initWidget() {
        super.initWidget()

        val mTopBar = findViewById<QMUITopBarLayout>(R.id.topbar)
        if (mTopBar != null) {
            mTopBar.setTitle("示例健康平台")
            mTopBar.setBackgroundDividerEnabled(false)
            mTopBar!!.addLeftBackImageButton().setOnClickListener { v -> this.finish() }
        }

        // The bridge is registered only from API 17, where WebView exposes to the page just the
        // methods marked @JavascriptInterface; below that level the page gets no "contact" object.
        if (Build.VERSION.SDK_INT >= 17) {
            findViewById<OWebView>(R.id.webview).addJavascriptInterface(object : AndroidInterface() {
                @JavascriptInterface
                override fun call(param: String) {
                    // "0" posts a HealthFinishEvent and closes this screen; any other value is
                    // stored in mQId, and this screen stays open beneath the records screen so the
                    // value is still there when a PatientEvent arrives.
                    if ("0" == param) {
                        SimplexToast.show("暂无问卷，请耐心等待!")
                        EventBus.getDefault().post(HealthFinishEvent())
                        this@HealthyAuthActivity.finish()
                    } else {
                        mQId = param
                        startActivity(Intent(this@HealthyAuthActivity, SelfMedicalRecordsActivity::class.java))
                    }
                }

                @JavascriptInterface
                override fun callWait() {
                    val intent = Intent(this@HealthyAuthActivity, CheckAllocationActivity::class.java)
                    startActivity(intent)
                    this@HealthyAuthActivity.finish()
                }

                @JavascriptInterface
                override fun callDetail(id: String) {
                    val intent = Intent(this@HealthyAuthActivity, HealthyManagerDetailActivity::class.java)
                    // The page-supplied id is passed on under the same "param" key this screen
                    // reads its own URL from.
                    intent.putExtra("param", id)
                    startActivity(intent)
                    this@HealthyAuthActivity.finish()
                }
            }, "contact")
        }
    }

    override fun initData() {
        super.initData()

        findViewById<QMUIEmptyView>(R.id.emptyView).show(true)
        // The empty view is shown before loading starts and is hidden only when loadPayUrlAsync
        // runs its completion callback.
        findViewById<OWebView>(R.id.webview).loadPayUrlAsync(mUrl) { findViewById<QMUIEmptyView>(R.id.emptyView).hide() }
    }

    /**
     * Runs for each posted PatientEvent while this object is registered with EventBus; it combines
     * the event id with mQId, leaves the middle Params field empty, and replaces this screen with
     * EvaluationSubmitActivity.
     */
    @Subscribe
    fun onPatientEvent(event: PatientEvent) {
        // 选中患者进入问卷
        val params = Params(event.id, "", mQId)
        val intent = Intent(this@HealthyAuthActivity, EvaluationSubmitActivity::class.java)
        intent.putExtra("param", params)
        startActivity(intent)
        this@HealthyAuthActivity.finish()
    }


}
