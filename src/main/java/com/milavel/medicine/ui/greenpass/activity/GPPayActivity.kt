/*
 * Lets the user pay an order with WeChat, Alipay or a member route, then leaves the screen once
 * payment succeeds. The order code and type arrive as a serialized PayParams under "param". Each
 * pay method builds a multipart form from them, shows a progress dialog and passes the form to
 * PayViewModel. The observers in startObserve close that dialog and then either launch a payment
 * SDK or, for member payment, finish directly. Success reaches paySuccess from the member observer
 * or from a PayResultEvent, and paySuccess picks the next screen before finishing.
 */
package com.milavel.medicine.ui.greenpass.activity

import com.milavel.base.utils.setBackgroundDividerEnabled
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.lifecycle.Observer
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction
import com.milavel.base.bean.PayResultEvent
import com.milavel.base.bean.currentDialogStyle
import com.milavel.base.utils.SimpleToast
import com.milavel.base.view.SimplexToast
import com.milavel.medicine.R
import com.milavel.medicine.config.BaseVMActivity
import com.milavel.medicine.pay.alipay.Alipay
import com.milavel.medicine.pay.wx.WeChatPay
import com.milavel.medicine.ui.shop.viewmodel.PayViewModel
import java.io.Serializable
import okhttp3.MultipartBody
import org.greenrobot.eventbus.Subscribe
import org.jetbrains.anko.startActivity

/**
 * 支付页
 */
class GPPayActivity : BaseVMActivity<PayViewModel>(), View.OnClickListener {

    private var mParams: PayParams? = null


    /**
     * Returns false instead of deferring to the base class when "param" is absent; the cast throws
     * ClassCastException if the extra holds some other Serializable type.
     */
    override fun initBundle(bundle: Bundle?): Boolean {
        bundle?.getSerializable("param")?.apply {
            mParams = this as PayParams
        }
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
        topbar.addLeftBackImageButton().setOnClickListener { onBackPressed() }
        findViewById<TextView>(R.id.tv_wechat).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_ali).setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.tv_wechat -> {
                wechat()
            }
            R.id.tv_ali -> {
                alipay()
            }
            R.id.tv_member -> {
                member()
            }
        }
    }

    override fun startObserve() {
        super.startObserve()
        // Each observer first dismisses the progress dialog opened by the matching pay method
        // before acting on the response.
        mViewModel.memberPayData.observe(this, Observer {
            dismissProgressDialog()
            SimpleToast.show("支付成功")
            paySuccess()
        })
        mViewModel.wechatPayData.observe(this, Observer {
            dismissProgressDialog()
            val pay = WeChatPay(this)

            // When WeChat is missing, the response is dropped after the toast, so the user must
            // tap again to resend the request.
            if (!pay.isWxAppInstalled()) {
                SimplexToast.show("请安装微信")
                return@Observer
            }

            // Copies the five signed fields from the response into the SDK request; nothing here
            // waits on the outcome, which reaches paySuccess only through onPayResultEvent.
            val result = WeChatPay.PayResult()

            result.sign = it.sign
            result.noncestr = it.noncestr
            result.timestamp = it.timestamp
            result.prepayid = it.prepayid
            result.partnerid = it.partnerid

            pay.pay(result)
        })
        mViewModel.aliPayData.observe(this, Observer {
            dismissProgressDialog()
            Alipay(this).payV2(it)
        })
    }


    /**
     * 微信支付
     */
    private fun wechat() {
        // 类型为 "3" 时提交 "4"，其余提交 "3"
        var type = "3"
        // A null mParams sends nothing and shows no dialog.
        mParams?.let {
            when (it.type) {
                "1" -> {
                }
                "3" -> type = "4"
            }

            // businessType is the mapped value, not it.type as sent by member(); for example, type
            // "1" still sends "3".
            val body = MultipartBody.Builder().setType(MultipartBody.FORM)
                    .addFormDataPart("orderSn", it.code)
                    .addFormDataPart("businessType", type)
                    .build()

            showProgressDialog()
            mViewModel.wechatPay(body)
        }
    }

    /**
     * 支付宝支付
     */
    private fun alipay() {
        // Uses the same mapping as wechat(): "3" is sent as "4" and every other value as "3".
        var type = "3"
        mParams?.let {
            when (it.type) {
                "1" -> {
                }
                "3" -> type = "4"
            }

            val body = MultipartBody.Builder().setType(MultipartBody.FORM)
                    .addFormDataPart("orderSn", it.code)
                    .addFormDataPart("businessType", type)
                    .build()

            showProgressDialog()
            mViewModel.aliPay(body)
        }
    }

    /**
     * 预约
     */
    private fun member() {

        mParams?.let {

            // Unlike the other two methods, this sends the key "order_num" and passes the type
            // through unmapped.
            val body = MultipartBody.Builder().setType(MultipartBody.FORM)
                    .addFormDataPart("order_num", it.code)
                    .addFormDataPart("businessType", it.type)
                    .build()

            showProgressDialog()
            mViewModel.memberPay(body)
        }
    }

    /**
     * The top bar's back button also routes here. Only the negative action calls
     * super.onBackPressed, so the first action keeps the user on this page.
     */
    override fun onBackPressed() {
        QMUIDialog.MessageDialogBuilder(this@GPPayActivity)
            .setMessage("您还未完成支付，是否继续支付？")
            .setTitle("温馨提示：")
            .addAction("继续支付") { dialog, _ ->
                dialog.dismiss()
            }
            .addAction(0, "暂不支付", QMUIDialogAction.ACTION_PROP_NEGATIVE) { dialog, _ ->
                dialog.dismiss()
                super.onBackPressed()
            }
            .create(currentDialogStyle).show()
    }

    /**
     * doctorId is declared outside the constructor, so it is left out of equals, hashCode and
     * toString, yet it is still written by Java serialization.
     */
    data class PayParams(var code: String, var type: String) : Serializable {
        var doctorId: String? = null
    }

    override fun getContentView() = R.layout.activity_pay

    override fun providerVMClass() = PayViewModel::class.java

    /**
     * Receives events only while this activity is registered with EventBus.
     */
    @Subscribe
    fun onPayResultEvent(event: PayResultEvent) {
        paySuccess()
    }

    /**
     * With code "A1" and doctorId "7", this opens doctor detail with "param"="7" and
     * "isOffLine"=true. With code "A1" and no doctorId, it opens order detail with "orderSn"="A1".
     * With an empty code it opens nothing, and finish runs in every case.
     */
    fun paySuccess() {
        if (mParams?.code?.isNotEmpty() == true) {
            if (mParams?.doctorId?.isNotEmpty() == true) {
                startActivity(Intent(this, GPDoctorDetailActivity::class.java).apply {
                    putExtra("param", mParams?.doctorId)
                    putExtra("isOffLine", true)
                })
            } else {
                startActivity<GPMyReserveOrderDetailActivity>("orderSn" to mParams?.code)
            }
        }
        finish()
    }
}
