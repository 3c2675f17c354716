/*
 * Loads the detail of one order by its order code, shows the doctor, appointment time and price,
 * and runs a payment countdown based on the order's timestamps. The user must tick the
 * service-terms box and enter a valid phone number before the order is confirmed through the view
 * model. A confirmed order opens the payment screen and closes this one. A payment-result event
 * stops the countdown and shows a dialog that leads to the order detail screen. initBundle must
 * supply orderCode before initData can request the detail.
 */
package com.milavel.medicine.ui.greenpass.activity

import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.milavel.base.bean.PayResultEvent
import com.milavel.base.utils.SimpleToast
import com.milavel.base.utils.StringUtils
import com.milavel.medicine.R
import com.milavel.medicine.WebActivity
import com.milavel.medicine.config.BaseVMActivity
import com.milavel.medicine.ui.greenpass.dialog.PayResultDialog
import com.milavel.medicine.ui.user.bean.ApplyDetail
import com.milavel.medicine.ui.user.viewmodel.ApplyDetailViewModel
import com.milavel.medicine.util.PatternUtil

import org.greenrobot.eventbus.Subscribe

import timber.log.Timber

class ReserveEnsureInfoActivity : BaseVMActivity<ApplyDetailViewModel>(), View.OnClickListener {

    /** 订单号 */
    var orderCode = ""
    /** 勾选状态 */
    var checkState = false
    /** 服务说明URL */
    var serviceUrl = ""
    /**
     * Filled from the loaded detail in handleUI and passed on as doctorId when opening the payment
     * screen.
     */
    var doctor_id = ""

    /** 倒计时 */
    private var mTimer: CountDownTimer? = null

    override fun getContentView(): Int {
        return R.layout.activity_gp_reserve_ensure_info_layout
    }

    override fun providerVMClass(): Class<ApplyDetailViewModel> {
        return ApplyDetailViewModel::class.java
    }

    override fun initBundle(bundle: Bundle?): Boolean {
        orderCode = bundle?.getString("orderCode") ?: ""
        serviceUrl = bundle?.getString("serviceUrl") ?: ""
        // An absent or empty orderCode returns false without calling the base implementation.
        if (orderCode.isEmpty()) return false
        return super.initBundle(bundle)
    }

    override fun initWidget() {
        super.initWidget()
        findViewById<ImageView>(R.id.backIv).setOnClickListener(this)
        findViewById<Button>(R.id.ensurePay).setOnClickListener(this)
        findViewById<TextView>(R.id.checkTv).setOnClickListener(this)
        findViewById<TextView>(R.id.serviceInfoTv).setOnClickListener(this)
    }

    override fun initData() {
        super.initData()
        // This progress dialog is dismissed by the detailData observer in startObserve.
        showProgressDialog()
        mViewModel.getDetail(orderCode)
    }

    override fun startObserve() {
        super.startObserve()
        //申请详情
        mViewModel.detailData.observe(this){
            dismissProgressDialog()
            handleUI(it)
        }
        //预约成功
        mViewModel.orderSureReg.observe(this){
            dismissProgressDialog()
            // Runs after the confirmation request sent from onClick; doctor_id is whatever
            // handleUI last stored, or empty if no detail has loaded yet.
            GPPayActivity.PayParams(it.orderCode,it.type).apply {
                doctorId = doctor_id
            }.run {
                startActivity(Intent(this@ReserveEnsureInfoActivity, GPPayActivity::class.java).putExtra("param", this))
            }
            finish()
        }
    }

    private fun handleUI(detail:ApplyDetail?){
        detail?.let {
            doctor_id = detail.doctor_id
            // Remaining milliseconds are 300000 minus the seconds between add_time and time,
            // converted to milliseconds. For example, add_time 1000 and time 1060 give 300000 -
            // 60000 = 240000 ms (four minutes). If 300 seconds or more have passed, the value is
            // not positive and no timer starts.
            setCountTimer(5 * 60 * 1000 - (it.time.toLong() * 1000 - it.add_time.toLong() * 1000))
            findViewById<TextView>(R.id.doctorInfo).text =
                String.format("医生信息：%s %s—%s",it.doctor_name,it.hos_name,it.dep_name)
            findViewById<TextView>(R.id.reserveDateTime).text =
                String.format("预约时间：%s — %s", StringUtils.stampToDate3(it.start_time), StringUtils.stampToDate3(it.end_time))
            findViewById<TextView>(R.id.servicePriceValue).text = String.format("¥%s",it.money)
        }
    }

    override fun onClick(v: View?) {
        // Each branch compares the clicked view with a view looked up again by id.
        when{
            v == findViewById<ImageView>(R.id.backIv) ->
                finish()
            v == findViewById<TextView>(R.id.checkTv) -> {
                // Flips the agreement flag and swaps the checkbox drawable to match it.
                checkState = !checkState
                findViewById<TextView>(R.id.checkTv).setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(this,
                    if (checkState) R.mipmap.ic_receiver_state_checked else R.mipmap.ic_receiver_state_normal),
                    null,null,null)
            }
            v == findViewById<TextView>(R.id.serviceInfoTv) -> {
                WebActivity.Params("服务说明", StringUtils.getPhoto(serviceUrl),false).run {
                    startActivity(Intent(this@ReserveEnsureInfoActivity, WebActivity::class.java).putExtra("param", this))
                }
            }
            v == findViewById<Button>(R.id.ensurePay) -> {
                when{
                    // Checks run in order: agreement ticked, phone not empty, phone matching the
                    // pattern. The request is sent only when all three pass.
                    !checkState -> SimpleToast.show("请先阅读并同意《服务说明》")
                    else -> {
                        findViewById<EditText>(R.id.contactPhoneEdt).text.toString().let {
                            when{
                                it.isEmpty() -> SimpleToast.show("请输入您的联系电话")
                                !PatternUtil().isTelPhoneNumber(it) -> SimpleToast.show("请输入正确的手机号码！")
                                else -> {
                                    val remark = findViewById<EditText>(R.id.remarkEdt).text.toString()
                                    // Dismissed by the orderSureReg observer when the confirmation
                                    // result arrives.
                                    showProgressDialog()
                                    mViewModel.orderSureReg(orderCode, it, remark)
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    @Subscribe
    fun onPayResultEvent(event: PayResultEvent){
        // Cancelling here stops onTick from overwriting the result text and onFinish from closing
        // the screen.
        mTimer?.cancel()
        mTimer = null
        findViewById<TextView>(R.id.payTime).text = if (event.result)"支付成功！" else "支付失败！"
        PayResultDialog(this@ReserveEnsureInfoActivity,event.result){
            // orderCode is sent to the detail screen under the key orderSn.
            startActivity(Intent(this@ReserveEnsureInfoActivity, GPMyReserveOrderDetailActivity::class.java).putExtra("orderSn", orderCode))
            finish()
        }.show()
    }

    override fun onDestroy() {
        mTimer?.cancel()
        mTimer = null
        super.onDestroy()
    }

    private fun setCountTimer(hasTime:Long){
        // When no time is left, no timer is created, so the payTime text keeps its layout value.
        if (hasTime <= 0) return
        try {
            object : CountDownTimer(hasTime,1000){
                override fun onTick(p0: Long) {
                    // p0 is the remaining milliseconds, and it is updated about once per second.
                    findViewById<TextView>(R.id.payTime).text = String.format("剩余支付时间：%s",StringUtils.formatDateTime(p0))
                }
                override fun onFinish() {
                    // When the time runs out, the user is told to book again and the screen
                    // closes.
                    SimpleToast.show("已超时，请重新预约~")
                    finish()
                }
            }.run {
                start()
                // Stored only after start() succeeds; an exception is logged and leaves mTimer
                // unchanged.
                mTimer = this
            }
        }catch (e:Exception){
            Timber.e(e)
        }
    }
}
