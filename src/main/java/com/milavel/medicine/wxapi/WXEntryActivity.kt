package com.milavel.medicine.wxapi

import android.content.Intent
import android.widget.Toast
import cn.jpush.android.api.JPushInterface
import com.milavel.base.bean.ErrorBean
import com.milavel.base.config.AccountHelper
import com.milavel.base.utils.SimpleToast
import com.milavel.medicine.R
import com.milavel.medicine.config.BaseVMActivity
import com.milavel.medicine.ui.account.activity.WXMergeActivity
import com.milavel.medicine.ui.account.bean.LoginEvent
import com.milavel.medicine.ui.account.viewmodel.WXViewModel
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import org.greenrobot.eventbus.EventBus

/**
 * The screen the open SDK hands its answers to (the SDK looks it up by this name in the app's
 * `.wxapi` package). An authorisation answer carries a code: it is sent to the server, which logs
 * in the account bound to it; an account with no phone yet goes on to WXMergeActivity. Any other
 * answer (a share, a cancel) just closes the screen.
 */
class WXEntryActivity : BaseVMActivity<WXViewModel>(), IWXAPIEventHandler {

    private var api: IWXAPI? = null

    private var mCode: String? = null

    override fun providerVMClass(): Class<WXViewModel> = WXViewModel::class.java

    override fun initData() {
        super.initData()
        api = WXAPIFactory.createWXAPI(this, APP_ID, false)
        if (api?.handleIntent(intent, this) != true) {
            finish()
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        setIntent(intent)
        api?.handleIntent(intent, this)
    }

    override fun onReq(req: BaseReq?) {
        finish()
    }

    override fun onResp(resp: BaseResp?) {
        if (resp !is SendAuth.Resp) {
            finish()
            return
        }
        val code = resp.code
        if (resp.errCode != BaseResp.ErrCode.ERR_OK || code.isNullOrEmpty()) {
            SimpleToast.show(getString(R.string.login_hint))
            finish()
            return
        }
        mCode = code
        showProgressDialog()
        mViewModel.login(code)
    }

    override fun startObserve() {
        super.startObserve()
        mViewModel.loginData.observe(this) {
            dismissProgressDialog()
            if (AccountHelper.login(it)) {
                Toast.makeText(this, "登录成功", Toast.LENGTH_SHORT).show()
                EventBus.getDefault().post(LoginEvent(1))
                JPushInterface.setAlias(this, 1, "uid_" + AccountHelper.getUserId())
                setResult(RESULT_OK)
            } else {
                Toast.makeText(this, "登录失败", Toast.LENGTH_SHORT).show()
            }
            finish()
        }
    }

    override fun onError(error: ErrorBean) {
        super.onError(error)
        // The account has no phone bound yet: the user binds one (or registers) on the next screen.
        if (error.type == WXViewModel.TYPE_LOGIN && error.code == CODE_UNBOUND) {
            startActivity(
                Intent(this, WXMergeActivity::class.java)
                    .putExtra("param", WXMergeActivity.Params(mCode ?: "", "", ""))
            )
        }
        finish()
    }

    companion object {
        const val APP_ID = "YOUR_WECHAT_APP_ID"

        /** The server's answer to a login by an account that has no phone bound. */
        const val CODE_UNBOUND = 10047
    }
}
