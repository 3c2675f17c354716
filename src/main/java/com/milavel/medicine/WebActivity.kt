/*
 * Shows one web page inside a WebView that is built in code and inserted into a container,
 * configured by a Params object read from the launch bundle. initBundle checks and stores the
 * params. initWidget then sets up the top bar and the optional consult and complaint buttons,
 * creates the WebView, loads the URL and exposes a JavaScript bridge named "contact". Bridge calls
 * are re-posted through a main-thread Handler that drops work once the page is finishing or
 * destroyed. The bridge can start a health-authorization request, whose result or error routes to
 * another screen and closes this one, or open a share dialog built from JSON.
 */
package com.milavel.medicine

import com.milavel.base.utils.setBackgroundDividerEnabled
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.webkit.JavascriptInterface
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.google.gson.Gson
import com.hyphenate.easeim.common.utils.ToastUtils
import com.qmuiteam.qmui.util.QMUIViewHelper
import com.qmuiteam.qmui.widget.QMUIEmptyView
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.milavel.base.bean.ErrorBean
import com.milavel.base.config.AccountHelper
import com.milavel.base.share.ShareDialog
import com.milavel.base.utils.StringUtils
import com.milavel.base.view.SimplexToast
import com.milavel.medicine.config.BaseVMActivity
import com.milavel.medicine.main.inter.OnCallActivityListener
import com.milavel.medicine.main.viewmodel.WebViewModel
import com.milavel.medicine.ui.account.activity.SmsLoginActivity
import com.milavel.medicine.ui.action.bean.ActionShare
import com.milavel.medicine.ui.healthy.activity.CheckAllocationActivity
import com.milavel.medicine.ui.healthy.activity.HealthInstitutionDiseaseActivity
import com.milavel.medicine.ui.healthy.activity.HealthyManageActivity
import com.milavel.medicine.ui.healthy.activity.HealthyManagerDetailActivity
import com.milavel.medicine.ui.shop.activity.DrugConsultActivity
import com.milavel.medicine.view.OWebView
import java.io.Serializable
import timber.log.Timber

class WebActivity : BaseVMActivity<WebViewModel>(), ShareDialog.OnShareClickListener {

    /**
     * Set only in initBundle after the URL is confirmed non-empty; every later method reads it and
     * relies on that check having passed.
     */
    private lateinit var mParams: Params
    /**
     * Null until setupWebView succeeds and null again after releaseWebView, so every use goes
     * through a safe call.
     */
    private var mWebView: OWebView? = null
    /**
     * Built on the first successful share and reused afterwards, so JSON from later share requests
     * is ignored while it exists.
     */
    private var mShareDialog: ShareDialog? = null
    /**
     * Main-looper handler shared by the bridge callbacks and the delayed complaint toast;
     * onDestroy removes everything still queued on it.
     */
    private val handler: Handler by lazy { Handler(Looper.getMainLooper()) }

    override fun getContentView(): Int =
        R.layout.activity_web

    override fun initBundle(bundle: Bundle?): Boolean {
        // A missing key, a value of another type and a deserialization exception all end as null
        // here, and are treated the same as an empty URL.
        val params = try {
            bundle?.getSerializable("param") as? Params
        } catch (e: Exception) {
            Timber.e(e, "WebActivity param deserialize failed")
            null
        }
        if (params == null || TextUtils.isEmpty(params.url)) {
            SimplexToast.show("缺少参数")
            return false
        }
        mParams = params
        return super.initBundle(bundle)
    }

    override fun initWidget() {
        super.initWidget()
        val topBar = findViewById<QMUITopBarLayout>(R.id.topbar)
        topBar.setTitle(mParams.title)
        topBar.setBackgroundDividerEnabled(true)
        topBar.addLeftBackImageButton().setOnClickListener { finish() }

        // The complaint button appears only when the title exactly equals one of these four
        // strings; any other title hides it.
        if (mParams.title == "AI健康问答"
            || mParams.title == "AI亚健康筛查"
            || mParams.title == "AI健康管理方案"
            || mParams.title == "AI智能设备调理") {
            topBar.addRightTextButton("投诉", QMUIViewHelper.generateViewId())
                .setOnClickListener {
                    report()
                }
        }
        // Shown only when type is exactly 1; type defaults to 0 and is not a constructor
        // parameter, so callers must assign it after building Params.
        findViewById<TextView>(R.id.tvConsult).visibility =
            if (mParams.type != null && mParams.type == 1) View.VISIBLE else View.GONE
        findViewById<TextView>(R.id.tvConsult).setOnClickListener {
            // The consult screen opens only when checkLogin returns true, and it always receives
            // the fixed extra "4".
            if (checkLogin()) {
                startActivity(Intent(this@WebActivity, DrugConsultActivity::class.java).apply {
                    putExtra("param", "4")
                })
            }
        }
        // The loading view stays up until loadPage hides it, either at once when no URL can be
        // built or from the load callback.
        findViewById<QMUIEmptyView>(R.id.emptyView).setLoadingShowing(true)
        // If the WebView cannot be created, the screen closes before any load or bridge setup is
        // attempted.
        if (!setupWebView()) {
            finish()
            return
        }
        loadPage()
        bindJavascriptInterface()
    }

    /**
     * Creation is wrapped in a Throwable catch because building a WebView can fail when the system
     * browser component is unavailable. On failure it shows a toast and returns false so
     * initWidget finishes the activity. Index 0 puts the WebView beneath the container's other
     * children.
     */
    private fun setupWebView(): Boolean {
        return try {
            val webView = OWebView(this).apply {
                layoutParams = FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT
                )
            }
            findViewById<FrameLayout>(R.id.webviewContainer).addView(webView, 0)
            mWebView = webView
            true
        } catch (throwable: Throwable) {
            Timber.e(throwable, "WebView create failed")
            SimplexToast.show("当前系统浏览器组件不可用")
            false
        }
    }

    private fun bindJavascriptInterface() {
        val webView = mWebView ?: return
        // Methods marked @JavascriptInterface are only honoured from API 17, so below that the
        // bridge is not added at all.
        if (Build.VERSION.SDK_INT >= 17) {
            webView.addJavascriptInterface(object : OnCallActivityListener {
                @JavascriptInterface
                override fun callActivity(type: String) {
                    // Bridge methods are called on a WebView background thread, so the UI work is
                    // posted to the main thread.
                    runOnUiSafe {
                        when (type) {
                            "1" -> {
                                showProgressDialog()
                                mViewModel.getAuth("1")
                            }
                            "2" -> startActivity(Intent(this@WebActivity, SmsLoginActivity::class.java))
                        }
                    }
                }

                @JavascriptInterface
                override fun callActivityShare(json: String) {
                    runOnUiSafe {
                        share(json)
                    }
                }
            }, "contact")
        }
    }

    private fun loadPage() {
        val url = buildUrl()
        if (url == null) {
            findViewById<QMUIEmptyView>(R.id.emptyView).hide()
            return
        }
        Timber.e("url: ${mParams.url}")
        // The completion callback can arrive after the activity has begun finishing, so it checks
        // isPageAlive before touching views.
        mWebView?.loadPayUrlAsync(url) {
            if (!isPageAlive()) return@loadPayUrlAsync
            findViewById<QMUIEmptyView>(R.id.emptyView).hide()
        }
    }

    /**
     * With pin set, the token and user id are appended with "&", so the URL is expected to already
     * carry a query: "page?a=1" becomes "page?a=1&token=T&uid=U". Without pin, the URL is returned
     * unchanged.
     */
    private fun buildUrl(): String? {
        val url = mParams.url
        if (TextUtils.isEmpty(url)) return null
        return if (mParams.pin) {
            "$url&token=${AccountHelper.getToken()}&uid=${AccountHelper.getUserId()}"
        } else {
            url
        }
    }

    /**
     * A posted block is skipped once the page is no longer alive, and any exception it throws is
     * logged instead of reaching the main looper.
     */
    private fun runOnUiSafe(block: () -> Unit) {
        handler.post {
            if (!isPageAlive()) return@post
            try {
                block()
            } catch (e: Exception) {
                Timber.e(e, "WebActivity ui action failed")
            }
        }
    }

    /**
     * isDestroyed exists only from JELLY_BEAN_MR1, so on older versions only isFinishing decides.
     */
    private fun isPageAlive(): Boolean {
        return !isFinishing && (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1 || !isDestroyed)
    }

    override fun onResume() {
        super.onResume()
        try {
            mWebView?.onResume()
        } catch (e: Exception) {
            Timber.e(e)
        }
        // Coming back from a share target clears the share dialog's progress and closes the
        // dialog.
        mShareDialog?.hideProgressDialog()
        mShareDialog?.dismiss()
        // With pin set, the page shows the loading view and reloads on every resume, so the
        // appended token and user id reflect the current account.
        if (mParams.pin) {
            findViewById<QMUIEmptyView>(R.id.emptyView).show(true)
            loadPage()
        }
    }

    override fun onPause() {
        try {
            mWebView?.onPause()
        } catch (e: Exception) {
            Timber.e(e)
        }
        super.onPause()
    }

    override fun providerVMClass(): Class<WebViewModel> {
        return WebViewModel::class.java
    }

    /**
     * A successful auth response opens the management list when did is "0", and otherwise opens
     * the detail screen with did as its extra; this screen finishes in both cases.
     */
    override fun startObserve() {
        super.startObserve()
        mViewModel.healthAuth.observe(this) {
            dismissProgressDialog()
            if (it.did == "0") {
                startActivity(Intent(this, HealthyManageActivity::class.java))
            } else {
                startActivity(
                    Intent(
                        this,
                        HealthyManagerDetailActivity::class.java
                    )
                        .apply {
                            putExtra("param", it.did)
                        })
            }
            finish()
        }
    }

    override fun onError(error: ErrorBean) {
        super.onError(error)
        // Only health-auth errors are handled here. Codes 10114 and 10145 each open a different
        // screen and finish this one, and any other code gets only the base handling.
        if (error.type == WebViewModel.TYPE_HEALTH_AUTH) {
            when (error.code) {
                10114 -> {
                    startActivity(
                        Intent(
                            this@WebActivity,
                            HealthInstitutionDiseaseActivity::class.java
                        )
                    )
                    finish()
                }
                10145 -> {
                    startActivity(Intent(this@WebActivity, CheckAllocationActivity::class.java))
                    finish()
                }
            }
        }
    }

    /**
     * JSON is parsed only while no dialog exists, and a parse failure returns silently without
     * showing anything. An empty title or intro falls back to a fixed label, and pic is passed
     * through StringUtils.getPhoto before use.
     */
    fun share(json: String) {
        if (mShareDialog == null) {
            try {
                val share = Gson().fromJson(json, ActionShare::class.java)
                var title = share.title
                var intro = share.intro
                if (TextUtils.isEmpty(title)) {
                    title = "示例应用"
                }
                if (TextUtils.isEmpty(intro)) {
                    intro = "示例应用"
                }
                mShareDialog = ShareDialog(this, "123", null, false)
                    .title(title)
                    .content(intro)
                    .imageUrl(StringUtils.getPhoto(share.pic))
                    .url(share.url)
                    .with()
                mShareDialog?.setmShareListener(this)
            } catch (e: Exception) {
                return
            }
        }
        try {
            mShareDialog?.show()
        } catch (e: Exception) {
            Timber.e(e)
        }
    }

    override fun onDestroy() {
        // Pending posts are removed first, so no bridge action or delayed toast runs against a
        // destroyed activity.
        handler.removeCallbacksAndMessages(null)
        try {
            mShareDialog?.dismiss()
        } catch (e: Exception) {
            Timber.e(e)
        }
        mShareDialog = null
        releaseWebView()
        super.onDestroy()
    }

    /**
     * mWebView is cleared before teardown, so a second call returns early. Loading a blank page
     * and removing the "contact" bridge before the WebView is detached and destroyed stops further
     * script from reaching this activity.
     */
    private fun releaseWebView() {
        val webView = mWebView ?: return
        mWebView = null
        try {
            webView.stopLoading()
            webView.loadUrl("about:blank")
            webView.removeJavascriptInterface("contact")
            (webView.parent as? ViewGroup)?.removeView(webView)
            webView.destroy()
        } catch (e: Exception) {
            Timber.e(e, "WebView destroy failed")
        }
    }

    /**
     * Carried in the bundle under "param"; as a Serializable, all its properties must be
     * serializable. type is declared in the body, so it is left out of equals, hashCode and copy.
     */
    data class Params(
        var title: String,
        var url: String,
        var pin: Boolean = false
    ) : Serializable {
        var type: Int? = 0
    }

    override fun onRefresh() {}

    /**
     * Builds a bottom-anchored complaint dialog that cannot be cancelled by back or an outside
     * touch. Its layout is set on the window after show, so the views looked up below come from
     * dialog_report. After a non-empty submit, a success toast appears 1000 ms later if the page
     * is still alive.
     */
    private fun report() {
        val dialog: AlertDialog = AlertDialog.Builder(this).create()
        val window = dialog.window
        window?.setBackgroundDrawableResource(R.color.transparent)
        dialog.window?.setGravity(Gravity.BOTTOM)
        dialog.show()
        dialog.window?.setContentView(R.layout.dialog_report)
        dialog.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        //设置可以弹出键盘
        dialog.window?.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM)
        dialog.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE)
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)

        dialog.findViewById<TextView>(com.milavel.base.R.id.tvTitle)?.text = "投诉"
        val ivCancel = dialog.findViewById<View>(R.id.ivCancel)
        ivCancel!!.setOnClickListener {
            dialog.dismiss()
        }
        val etInfo = dialog.findViewById<EditText>(R.id.etInfo)
        val tvSure = dialog.findViewById<View>(R.id.tvSure)
        tvSure!!.setOnClickListener {
            // Trimming every char up to ' ' drops spaces and control characters, so input made
            // only of whitespace counts as empty and keeps the dialog open.
            if (StringUtils.isNull(etInfo!!.text.toString().trim { it <= ' ' })) {
                ToastUtils.showToast("请输入投诉内容")
                return@setOnClickListener
            }
            dialog.dismiss()
            showProgressDialog()
            handler.postDelayed({
                if (!isPageAlive()) return@postDelayed
                dismissProgressDialog()
                ToastUtils.showToast("投诉成功")
            }, 1000)
        }
    }

    override fun onReport() {}

    private fun createPDF() {}
}
