/*
 * Lets the user pay an existing medical-beauty order with WeChat Pay or Alipay, using the order id
 * and number passed in as a serialized PayParams under "param". Tapping either option records the
 * choice in payType, shows a progress dialog and asks BeautyOrderViewModel.continuePay for payment
 * data. When continuePayResp emits, the observer reads payType to decide which SDK gets the
 * response, so the last option tapped decides the channel. The screen closes when a PayResultEvent
 * reaches its subscriber.
 */
package com.milavel.medicine.ui.medicalbeauty.activity

import com.milavel.base.utils.setBackgroundDividerEnabled
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.milavel.base.bean.PayResultEvent
import com.milavel.base.utils.SimpleToast
import com.milavel.base.view.SimplexToast
import com.milavel.medicine.R
import com.milavel.medicine.config.BaseVMActivity
import com.milavel.medicine.pay.alipay.Alipay
import com.milavel.medicine.pay.wx.WeChatPay
import com.milavel.medicine.ui.medicalbeauty.viewmodel.BeautyOrderViewModel
import java.io.Serializable
import org.greenrobot.eventbus.Subscribe

class MBPayActivity : BaseVMActivity<BeautyOrderViewModel>(),View.OnClickListener{

    private var mParams:PayParams?=null
    /**
     * 1 selects WeChat Pay and 2 selects Alipay; the response observer treats any value other than
     * 1 as Alipay.
     */
    private var payType = 1

    override fun getContentView(): Int =
        R.layout.activity_pay

    override fun providerVMClass(): Class<BeautyOrderViewModel> = BeautyOrderViewModel::class.java

    override fun initBundle(bundle: Bundle?): Boolean {
        bundle?.let {
            // The cast throws if "param" holds a Serializable of another type; a missing key
            // leaves mParams null.
            bundle.getSerializable("param")?.let { serializable ->
                mParams = serializable as PayParams
            }
        }
        // A null bundle or a missing "param" ends here with a toast, returning false without
        // calling super.
        if (mParams == null){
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
        topbar.addLeftBackImageButton().setOnClickListener {
            finish()
        }
        findViewById<TextView>(R.id.tv_wechat).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_ali).setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        when(v?.id){
            R.id.tv_wechat ->{wechat()}
            R.id.tv_ali ->{alipay()}
        }
    }

    override fun startObserve() {
        super.startObserve()
        mViewModel.continuePayResp.observe(this){
            dismissProgressDialog()
            // payType is read when the response arrives, not when the request was sent, so a
            // second tap before the reply switches the channel.
            if (payType == 1){
                val pay = WeChatPay(this@MBPayActivity)
                // The progress dialog is already dismissed, so returning here leaves the screen
                // usable without starting a payment.
                if (!pay.isWxAppInstalled()){
                    SimplexToast.show("请安装微信")
                    return@observe
                }
                // Copies the WeChat fields of the response into the SDK request object one by one.
                val result = WeChatPay.PayResult()
                result.sign = it.wx_pay.sign
                result.noncestr = it.wx_pay.nonce_str
                result.timestamp = it.wx_pay.timestamp
                result.prepayid = it.wx_pay.prepayid
                result.partnerid = it.wx_pay.partnerid
                pay.pay(result)
            }else{
                Alipay(this@MBPayActivity).payV2(it.ali_pay)
            }
        }
    }

    private fun wechat(){
        payType = 1
        mParams?.let {
            showProgressDialog()
            mViewModel.continuePay(it.id,it.orderNum)
        }
    }

    private fun alipay(){
        payType = 2
        mParams?.let {
            showProgressDialog()
            mViewModel.continuePay(it.id,it.orderNum)
        }
    }

    /**
     * Closes on any PayResultEvent, whatever its content.
     */
    @Subscribe
    fun onPayResultEvent(event:PayResultEvent){
        finish()
    }

    /**
     * Serializable so the whole object can travel in an Intent or Bundle under "param".
     */
    data class PayParams(var id:String,var orderNum:String):Serializable
}
