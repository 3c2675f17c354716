/*
 * Builds one IWXAPI per instance and registers the app id in the constructor, so pay and
 * isWxAppInstalled work right after construction. pay copies the server's signed fields into a
 * PayReq unchanged, because the signature covers them and any altered field would be rejected.
 */
package com.milavel.medicine.pay.wx;

import android.app.Activity;

import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * Hands a prepaid order (the fields the server signed) to the WeChat app. The answer comes back
 * through WXPayEntryActivity, which posts PayResultEvent when the payment went through.
 */
public class WeChatPay {

    /** The app's id at the open platform (the same as for WeChat login). */
    public static final String APP_ID = "YOUR_WECHAT_APP_ID";

    private final IWXAPI api;

    public WeChatPay(Activity activity) {
        api = WXAPIFactory.createWXAPI(activity, APP_ID, false);
        api.registerApp(APP_ID);
    }

    public boolean isWxAppInstalled() {
        return api.isWXAppInstalled();
    }

    /** Returns false when the request could not be handed to WeChat. */
    public boolean pay(PayResult result) {
        PayReq req = new PayReq();
        req.appId = APP_ID;
        req.partnerId = result.partnerid;
        req.prepayId = result.prepayid;
        req.nonceStr = result.noncestr;
        req.timeStamp = result.timestamp;
        // WeChat's app payment expects this fixed package value.
        req.packageValue = "Sign=WXPay";
        req.sign = result.sign;
        // sendReq only reports whether the request was handed over; the payment result arrives
        // later and separately.
        return api.sendReq(req);
    }

    /** The server's signed prepay fields, under the names the server sends them. */
    public static class PayResult {
        public String sign;
        public String noncestr;
        public String timestamp;
        public String prepayid;
        public String partnerid;
    }
}
