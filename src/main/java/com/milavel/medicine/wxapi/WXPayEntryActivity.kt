package com.milavel.medicine.wxapi

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.milavel.base.bean.PayResultEvent
import com.milavel.base.utils.SimpleToast
import com.milavel.medicine.pay.wx.WeChatPay
import com.tencent.mm.opensdk.constants.ConstantsAPI
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import org.greenrobot.eventbus.EventBus

/**
 * The screen the open SDK hands a payment answer to (looked up by this name in `.wxapi`). A paid
 * answer posts PayResultEvent(true) for the pay screens; a cancel or an error only tells the user.
 */
class WXPayEntryActivity : Activity(), IWXAPIEventHandler {

    private var api: IWXAPI? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        api = WXAPIFactory.createWXAPI(this, WeChatPay.APP_ID, false)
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
        if (resp?.type == ConstantsAPI.COMMAND_PAY_BY_WX) {
            when (resp.errCode) {
                BaseResp.ErrCode.ERR_OK -> EventBus.getDefault().post(PayResultEvent(true))
                BaseResp.ErrCode.ERR_USER_CANCEL -> SimpleToast.show("支付已取消")
                else -> SimpleToast.show("支付失败")
            }
        }
        finish()
    }
}
