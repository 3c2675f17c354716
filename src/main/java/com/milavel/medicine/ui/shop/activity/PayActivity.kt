/*
 * Lets the user pay for an order described by a PayParams extra, by WeChat, Alipay or member
 * payment. Each button builds a multipart form from the params, shows a progress dialog and asks
 * PayViewModel for the matching request. The LiveData observers set up in startObserve dismiss
 * that dialog, then either hand the server's reply to the WeChat or Alipay wrapper or, for member
 * payment, go straight to paySuccess. paySuccess is also reached when a PayResultEvent arrives on
 * EventBus, and it opens a follow-up screen chosen from the params before closing this one. Every
 * payment handler does nothing while mParams is null.
 */
package com.milavel.medicine.ui.shop.activity

import com.milavel.base.utils.setBackgroundDividerEnabled
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.TextView

import androidx.lifecycle.Observer

import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.milavel.base.bean.EmptyBean
import com.milavel.base.bean.PayResultEvent
import com.milavel.base.utils.SimpleToast
import com.milavel.base.view.SimplexToast
import com.milavel.medicine.R
import com.milavel.medicine.config.BaseVMActivity
import com.milavel.medicine.pay.alipay.Alipay
import com.milavel.medicine.pay.wx.WeChatPay
import com.milavel.medicine.ui.shop.bean.WechatResult
import com.milavel.medicine.ui.shop.viewmodel.PayViewModel
import com.milavel.medicine.ui.user.activity.ApplyDetailActivity
import com.milavel.medicine.ui.user.activity.MyCounselorActivity
import com.milavel.medicine.ui.user.activity.OrderDetailActivity

import me.jessyan.autosize.utils.LogUtils

import okhttp3.MultipartBody

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class PayActivity : BaseVMActivity<PayViewModel>(), View.OnClickListener {

    override fun getContentView() = R.layout.activity_pay
    override fun providerVMClass() = PayViewModel::class.java

    /**
     * Set only in initBundle; the payment handlers and paySuccess read code, type and payType from
     * it.
     */
    private var mParams: PayParams? = null
    private var mSn = ""
    private var mCode = ""
    private var mCodes = ""
    private var mOrderCode = ""

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.tv_wechat -> wechat()
            R.id.tv_ali -> alipay()
            R.id.tv_member -> {
                member()
            }
        }
    }

    /**
     * A null bundle or a missing "param" extra leaves mParams null, so this shows a toast and
     * returns false instead of deferring to the base implementation.
     */
    override fun initBundle(bundle: Bundle?): Boolean {
        bundle?.let {
            mParams = it.getSerializable("param") as PayParams?
        }
        mSn = bundle?.getString("id") ?: ""
        mOrderCode = bundle?.getString("ordercode") ?: ""
        mCode = bundle?.getString("code") ?: ""
        mCodes = bundle?.getString("codes") ?: ""

        if (mParams == null) {
            SimpleToast.show("缺少参数")
            return false
        }
        return super.initBundle(bundle)
    }

    override fun initWidget() {
        super.initWidget()
        val topbar = findViewById<QMUITopBarLayout>(R.id.topbar)
        topbar.setBackgroundDividerEnabled(true)
        topbar.setTitle("选择支付方式")
        topbar.addLeftBackImageButton().setOnClickListener { finish() }

        val wechat = findViewById<TextView>(R.id.tv_wechat)
        wechat.setOnClickListener(this)
        val ali = findViewById<TextView>(R.id.tv_ali)
        ali.setOnClickListener(this)
        findViewById<TextView>(R.id.tv_member).setOnClickListener(this)
    }

    override fun startObserve() {
        super.startObserve()
        mViewModel?.apply {
            // Member payment involves no third-party app, so any reply here is treated as a
            // completed payment.
            memberPayData.observe(this@PayActivity, Observer<EmptyBean> {
                dismissProgressDialog()
                SimpleToast.show("支付成功")
                paySuccess()
            })

            wechatPayData.observe(this@PayActivity, Observer<WechatResult> {
                dismissProgressDialog()
                val weChatPay = WeChatPay(this@PayActivity)
                // If WeChat is not installed, the order stays unpaid and the screen stays open;
                // only a toast is shown.
                if (!weChatPay.isWxAppInstalled()) {
                    SimplexToast.show("请安装微信")
                } else {
                    // Copies the signed fields from the server reply into the object WeChatPay.pay
                    // takes; nothing is computed locally.
                    val payResult = WeChatPay.PayResult()
                    payResult.sign = it.sign
                    payResult.noncestr = it.noncestr
                    payResult.timestamp = it.timestamp
                    payResult.prepayid = it.prepayid
                    payResult.partnerid = it.partnerid

                    weChatPay.pay(payResult)
                }
            })

            aliPayData.observe(this@PayActivity, Observer<String> {
                dismissProgressDialog()
                // The string from the server is passed to the Alipay wrapper unchanged as its
                // order info.
                Alipay(this@PayActivity).payV2(it)
            })
        }
    }

    private fun wechat() {
        mParams?.run {
            // WeChat and Alipay send the same two fields, orderSn and businessType, and differ
            // only in which view-model call receives them.
            val body = MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("orderSn", code)
                .addFormDataPart("businessType", type)
            showProgressDialog()
            mViewModel?.wechatPay(body.build())
        }
    }

    private fun alipay() {
        mParams?.run {
            val body = MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("orderSn", code)
                .addFormDataPart("businessType", type)
            showProgressDialog()
            mViewModel?.aliPay(body.build())
        }
    }

    private fun member() {
        mParams?.run {
            // Uses different field names from the other two methods: order_num, and a type code
            // derived from payType. A payType of 0 sends "2"; any other value, null included,
            // sends "1".
            val body = MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("order_num", code)
                .addFormDataPart("type", if (mParams?.payType == 0) "2" else "1")
            showProgressDialog()
            mViewModel?.memberPay(body.build())
        }
    }

    /**
     * Called by EventBus for a posted PayResultEvent; the event's contents are not read, so any
     * such event counts as success.
     */
    @Subscribe
    fun onPayResultEvent(resultEvent: PayResultEvent) {
        paySuccess()
    }

    fun paySuccess() {
        LogUtils.e("执行了支付成功${mParams?.code},${mParams?.type},${mParams?.payType}")
        // With no order code there is nothing to show, so the screen just closes. For example,
        // type "4" opens MyCounselorActivity whatever payType is. Type "1" with payType 0 opens
        // ApplyDetailActivity with the code. Type "1" with payType 1 opens OrderDetailActivity.
        if (!TextUtils.isEmpty(mParams?.code)) {
            if (mParams?.type == "4") {
                val intent = Intent(this, MyCounselorActivity::class.java)
                startActivity(intent)
            } else if (mParams?.payType == 0) {
                val intent = Intent(this, ApplyDetailActivity::class.java)
                intent.putExtra("param", mParams?.code)
                startActivity(intent)
            } else {
                val intent = Intent(this, OrderDetailActivity::class.java)
                intent.putExtra("param", mParams?.code)
                startActivity(intent)
            }
        }

        finish()
    }

    override fun onDestroy() {
        // Checks registration first, so an instance that was never registered is not passed to
        // unregister.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
        super.onDestroy()
    }
}
