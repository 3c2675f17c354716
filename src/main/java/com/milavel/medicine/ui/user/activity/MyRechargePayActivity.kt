/*
 * Lets the user pay the order passed in the intent with WeChat Pay or Alipay. initBundle reads an
 * OrderResult under "param" and stops setup when it is absent. Tapping either option builds a
 * multipart form from the account token, user id and order number and hands it to the view model
 * while a progress dialog shows. The view model's wechatPayData or aliPayData then delivers the
 * payment parameters, which startObserve passes to the matching payment wrapper. A PayResultEvent
 * arriving through EventBus shows a success toast and closes the screen.
 */
package com.milavel.medicine.ui.user.activity

import com.milavel.base.utils.setBackgroundDividerEnabled
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.milavel.base.bean.PayResultEvent
import com.milavel.base.config.AccountHelper
import com.milavel.base.utils.SimpleToast
import com.milavel.base.view.SimplexToast
import com.milavel.medicine.R
import com.milavel.medicine.config.BaseVMActivity
import com.milavel.medicine.pay.alipay.Alipay
import com.milavel.medicine.pay.wx.WeChatPay
import com.milavel.medicine.ui.shop.bean.OrderResult
import com.milavel.medicine.ui.user.viewmodel.MyRechargePayViewModel
import okhttp3.MultipartBody
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class MyRechargePayActivity : BaseVMActivity<MyRechargePayViewModel>(), View.OnClickListener {

    /**
     * Returns false after a "missing parameter" toast when no OrderResult is stored under "param",
     * and otherwise returns the base result; a Serializable of another type makes the cast throw
     * ClassCastException.
     */
    override fun initBundle(bundle: Bundle?): Boolean {
        bundle?.getSerializable("param")?.let {
            mParams = it as OrderResult
        }
        if (mParams == null) {
            SimpleToast.show("缺少参数")
            return false
        }
        return super.initBundle(bundle)
    }

    /**
     * Set only by initBundle, and both payment handlers do nothing while it is null.
     */
    private var mParams: OrderResult? = null

    override fun initWidget() {
        super.initWidget()
        findViewById<QMUITopBarLayout>(R.id.topbar).also {
            it.setBackgroundDividerEnabled(true)
            it.setTitle("选择支付方式")
            it.addLeftBackImageButton().setOnClickListener {
                finish()
            }
        }
        findViewById<TextView>(R.id.tv_wechat).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_ali).setOnClickListener(this)
    }

    override fun getContentView(): Int = R.layout.activity_pay
    override fun providerVMClass(): Class<MyRechargePayViewModel> =
        MyRechargePayViewModel::class.java

    override fun startObserve() {
        super.startObserve()
        // Both observers first dismiss the progress dialog that wechat() or alipay() showed, so it
        // closes before any SDK screen opens or the install check fails.
        mViewModel?.also {
            it.wechatPayData.observe(this) {
                dismissProgressDialog()
                val pay = WeChatPay(this)
                // When WeChat is missing, the user gets an install prompt and no payment request
                // is sent; the dialog is already gone, so the screen stays usable.
                if (!pay.isWxAppInstalled) {
                    SimplexToast.show("请安装微信")
                    return@observe
                }
                // Copies the five signed fields from the server response into the SDK request
                // object unchanged.
                val payReq = WeChatPay.PayResult()
                payReq.sign = it.sign
                payReq.noncestr = it.noncestr
                payReq.timestamp = it.timestamp
                payReq.prepayid = it.prepayid
                payReq.partnerid = it.partnerid
                pay.pay(payReq)
            }
            it.aliPayData.observe(this) {
                dismissProgressDialog()
                // The whole aliPayData value goes straight to payV2 with no field mapping.
                Alipay(this).payV2(it)
            }
        }
    }

    /**
     * Every PayResultEvent is treated as success, because the event's contents are never read.
     * With no thread mode given, EventBus calls this on the thread that posted the event.
     */
    @Subscribe
    fun onPayResultEvent(event: PayResultEvent) {
        SimpleToast.show("支付成功")
        finish()
    }

    override fun onDestroy() {
        // The check means unregister is only called when this instance is actually registered.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
        super.onDestroy()
    }

    override fun onClick(v: View?) {
        // Clicks from any other view, or from a null view, are ignored.
        when (v?.id) {
            R.id.tv_wechat -> wechat()
            R.id.tv_ali -> alipay()
        }
    }

    /**
     * Builds the same form as alipay(): token, uid, orderSn from mParams and businessType "11".
     * Only the view model call differs, and its result arrives later through wechatPayData.
     */
    private fun wechat() {
        mParams?.let {
            val multipartBody = MultipartBody.Builder().setType(MultipartBody.FORM)
            multipartBody.addFormDataPart(
                "token", AccountHelper.getToken()
            )
            multipartBody.addFormDataPart("uid", AccountHelper.getUserId())
            multipartBody.addFormDataPart("orderSn", it.orderSn.toString())
                .addFormDataPart("businessType", "11")
            showProgressDialog()
            mViewModel.wechatPay(multipartBody.build())
        }
    }

    private fun alipay() {
        mParams?.let {
            val multipartBody = MultipartBody.Builder().setType(MultipartBody.FORM)
            multipartBody.addFormDataPart(
                "token", AccountHelper.getToken()
            )
            multipartBody.addFormDataPart("uid", AccountHelper.getUserId())
            multipartBody.addFormDataPart("orderSn", it.orderSn.toString())
                .addFormDataPart("businessType", "11")
            showProgressDialog()
            mViewModel.aliPay(multipartBody.build())
        }
    }
}
