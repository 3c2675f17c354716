/*
 * Shows one reservation order, looked up by the order number from the starting bundle, and lets
 * the user cancel, refund, delete, pay, rate or confirm a doctor's changed time. Each onResume
 * fetches the detail through the view model. The detailData observer hands it to handleUI, which
 * stores it in mDetail and fills the fields; initStateShowLayout then hides every state-dependent
 * view and shows only those that the refund, status and change_time fields call for. Button clicks
 * in onClick send view model requests, and their observers toast and refetch, except delete, which
 * closes the screen. The payment countdown in mTimer is cancelled before every redraw, after a
 * successful cancel and on destroy.
 */
package com.milavel.medicine.ui.greenpass.activity

import com.milavel.base.utils.setBackgroundDividerEnabled
import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.Observer
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.milavel.base.bean.PayResultEvent
import com.milavel.base.bean.currentDialogStyle
import com.milavel.base.utils.GlideUtitls
import com.milavel.base.utils.SharedPreferencesHelper
import com.milavel.base.utils.SimpleToast
import com.milavel.base.utils.StringUtils
import com.milavel.medicine.R
import com.milavel.medicine.config.BaseVMActivity
import com.milavel.medicine.ui.greenpass.dialog.PayResultDialog
import com.milavel.medicine.ui.user.bean.ApplyDetail
import com.milavel.medicine.ui.user.viewmodel.ApplyDetailViewModel
import org.greenrobot.eventbus.Subscribe
import timber.log.Timber

/**
 * One listener serves all five action buttons; onClick tells them apart by comparing the clicked
 * view with each looked-up view.
 */
class GPMyReserveOrderDetailActivity : BaseVMActivity<ApplyDetailViewModel>(), View.OnClickListener {

    /**
     * Holds at most one running payment countdown; timerCancel cancels it and nulls it so a redraw
     * never leaves two timers writing the same info text.
     */
    private var mTimer: CountDownTimer? = null

    /**
     * Order number from the bundle key "orderSn"; every view model request uses it, and the
     * comment screen receives it as its order code.
     */
    var orderSn = ""

    /**
     * Latest detail from the server, null until the first detailData arrives, so the pay and rate
     * clicks do nothing before then and a cancel confirmation sends no request.
     */
    var mDetail: ApplyDetail? = null

    override fun initBundle(bundle: Bundle?): Boolean {
        orderSn = bundle?.getString("orderSn") ?: ""
        // A missing or empty order number makes this return false without calling the base
        // initBundle.
        if (orderSn.isEmpty()) return false

        return super.initBundle(bundle)
    }

    override fun getContentView(): Int {
        return R.layout.activity_gp_my_reserve_order_detail_layout
    }

    override fun initWidget() {
        super.initWidget()
        val topBar = findViewById<QMUITopBarLayout>(R.id.topbar)
        topBar?.run {
            setTitle("预约详情")
            setBackgroundDividerEnabled(false)
            addLeftBackImageButton().setOnClickListener {
                finish()
            }
        }

        val cancelReserve = findViewById<TextView>(R.id.cancelReserve)
        cancelReserve.setOnClickListener(this)

        val deleteOrder = findViewById<TextView>(R.id.deleteOrder)
        deleteOrder.setOnClickListener(this)

        val payNow = findViewById<TextView>(R.id.payNow)
        payNow.setOnClickListener(this)

        val rateNow = findViewById<TextView>(R.id.rateNow)
        rateNow.setOnClickListener(this)

        // 确认医生修改后的预约时间
        val ensureApply = findViewById<TextView>(R.id.ensureApply)
        ensureApply.setOnClickListener(this)
    }

    override fun providerVMClass(): Class<ApplyDetailViewModel> {
        return ApplyDetailViewModel::class.java
    }

    override fun onResume() {
        super.onResume()
        // Refetching on every resume means coming back from the pay or comment screen redraws the
        // order with its new status.
        getData()
    }

    private fun getData() {
        // The progress dialog opened here is closed by the detailData observer once the detail
        // arrives.
        showProgressDialog()
        mViewModel.getDetail(orderSn)
    }

    override fun startObserve() {
        super.startObserve()
        mViewModel.run {
            cancelData.observe(this@GPMyReserveOrderDetailActivity, Observer {
                SimpleToast.show("取消成功！")
                // The timer is stopped right away so the pending-payment countdown no longer
                // updates while the new detail is loading.
                timerCancel()
                getData()
            })

            deleteData.observe(this@GPMyReserveOrderDetailActivity, Observer {
                SimpleToast.show("删除成功!")
                // 删除成功后就可以直接finish掉当前界面
                finish()
            })

            detailData.observe(this@GPMyReserveOrderDetailActivity, Observer {
                dismissProgressDialog()
                // The dialog is dismissed even when the payload is null; handleUI then leaves the
                // screen and mDetail as they were.
                handleUI(it)
            })

            confirmData.observe(this@GPMyReserveOrderDetailActivity) {
                dismissProgressDialog()
                SimpleToast.show("确认成功！")
                getData()
            }

            refundData.observe(this@GPMyReserveOrderDetailActivity) {
                dismissProgressDialog()
                SimpleToast.show("取消成功！")
                getData()
            }
        }
    }

    /**
     * mDetail must be assigned before initStateShowLayout runs, because that method reads refund,
     * is_refund, change_time and the QR code from mDetail; only status is passed as an argument.
     */
    private fun handleUI(it: ApplyDetail?) {
        it?.let { detail ->
            mDetail = detail

            // 过程详情ui状态描述及功能布局职能控制
            initStateShowLayout(detail.status)

            // 预约信息
            val doctorName = findViewById<TextView>(R.id.doctorName)
            doctorName.text = detail.doctor_name

            val hosDep = findViewById<TextView>(R.id.doctorHospitalDepartment)
            hosDep.text = String.format("%s|%s", detail.hos_name, detail.dep_name)

            // A zero start or end time means the slot is not fixed yet, so "待确定" is shown instead
            // of a time range; for example, start 0 with end 1700 still shows "待确定".
            if (detail.start_time == 0L || detail.end_time == 0L) {
                val reserveDateTime = findViewById<TextView>(R.id.reserveDateTime)
                reserveDateTime.text = "待确定"
            } else {
                val reserveDateTime = findViewById<TextView>(R.id.reserveDateTime)
                reserveDateTime.text = StringUtils.stampToDateDuration(detail.start_time, detail.end_time)
            }

            val reservePrice = findViewById<TextView>(R.id.reservePrice)
            reservePrice.text = String.format("¥%s", detail.money)

            val doctorPhone = findViewById<TextView>(R.id.doctorPhone)
            doctorPhone.text = detail.phone

            val remarkTv = findViewById<TextView>(R.id.remarkTv)
            remarkTv.text = detail.remark

            val reserveNumber = findViewById<TextView>(R.id.reserveNumber)
            reserveNumber.text = detail.order_code

            val createTime = findViewById<TextView>(R.id.createTime)
            createTime.text = StringUtils.stampToDate3(detail.add_time)

            val payType = findViewById<TextView>(R.id.payType)
            // "1" maps to WeChat Pay and "2" to Alipay; any other value, null included, shows
            // "未知".
            payType.text = if (detail.pay_type == "1") "微信支付" else if (detail.pay_type == "2") "支付宝支付" else "未知"

            val payTime = findViewById<TextView>(R.id.payTime)
            payTime.text = StringUtils.stampToDate3(detail.pay_time.toLong())

            // 退款布局的赋值操作
            val refundState = findViewById<TextView>(R.id.refundState)
            // "0" and "1" through "2" get their own labels; every other value, including "3" and
            // null, falls through to the refund-failed text.
            refundState.text = when (mDetail?.refund) {
                "0" -> {
                    "未申请"
                }
                "1" -> {
                    "退款中"
                }
                "2" -> {
                    "已退款"
                }
                else -> {
                    "退款失败"
                }
            }
        }
    }

    /**
     * Applies three layers in order: refund values "1"/"2"/"3" take priority over status; then a
     * doctor's time change for status 1, 2, 3 or 6 overwrites the title, info text and icon; last,
     * the QR code is shown or hidden. The time-change layer is not gated on refund, so it also
     * overwrites the refund branch's texts when both apply.
     */
    private fun initStateShowLayout(state: String?) {

        // A countdown left over from an earlier pending-payment render would keep writing the info
        // text; only the status "1" branch starts a new one.
        timerCancel()

        // 首先隐藏所有状态相关的布局控件
        var cancelReserve = findViewById<TextView>(R.id.cancelReserve)
        var deleteOrder = findViewById<TextView>(R.id.deleteOrder)
        var payNow = findViewById<TextView>(R.id.payNow)
        val rateNow = findViewById<TextView>(R.id.rateNow)
        val ensureApply = findViewById<TextView>(R.id.ensureApply)
        val label07 = findViewById<TextView>(R.id.label07)
        val payType = findViewById<TextView>(R.id.payType)
        val label08 = findViewById<TextView>(R.id.label08)
        val payTime = findViewById<TextView>(R.id.payTime)
        val label09 = findViewById<TextView>(R.id.label09)
        val refundState = findViewById<TextView>(R.id.refundState)
        val label10 = findViewById<TextView>(R.id.label10)
        val refundPath = findViewById<TextView>(R.id.refundPath)

        // Because handleUI runs after every refetch, everything is hidden first, so no view from
        // the previous state stays visible.
        label07.visibility = View.GONE
        payType.visibility = View.GONE
        label08.visibility = View.GONE
        payTime.visibility = View.GONE
        label09.visibility = View.GONE
        refundState.visibility = View.GONE
        label10.visibility = View.GONE
        refundPath.visibility = View.GONE
        cancelReserve.visibility = View.GONE
        deleteOrder.visibility = View.GONE
        payNow.visibility = View.GONE
        rateNow.visibility = View.GONE
        ensureApply.visibility = View.GONE

        // 退款字段为1、2、3时，将界面上隐藏的退款布局显示出来
        if (mDetail?.refund == "1" || mDetail?.refund == "2" || mDetail?.refund == "3") {
            val orderStateTv = findViewById<TextView>(R.id.orderStateTv)
            orderStateTv.text = when (mDetail?.refund) {
                "1" -> {
                    "退款中"
                }
                "2" -> {
                    "已退款"
                }
                else -> {
                    "退款失败"
                }
            }

            val orderStateInfoTv = findViewById<TextView>(R.id.orderStateInfoTv)
            orderStateInfoTv.text = when (mDetail?.refund) {
                "1" -> {
                    "退款将在1-3个工作日内退回您的支付账户"
                }
                "2" -> {
                    "已退回您的支付账户"
                }
                else -> {
                    "退款失败了~"
                }
            }

            val orderStateIv = findViewById<ImageView>(R.id.orderStateIv)
            orderStateIv.setImageResource(R.mipmap.ic_gp_order_detail_state_cancelled)

            label07.visibility = View.VISIBLE
            payType.visibility = View.VISIBLE
            label08.visibility = View.VISIBLE
            payTime.visibility = View.VISIBLE
            label09.visibility = View.VISIBLE
            refundState.visibility = View.VISIBLE
            label10.visibility = View.VISIBLE
            refundPath.visibility = View.VISIBLE

            deleteOrder.visibility = View.VISIBLE
        } else {
            when (state) {
                "1" -> {
                    // 待付款
                    val orderStateTv = findViewById<TextView>(R.id.orderStateTv)
                    // The info text is not set here; the countdown writes it on each tick.
                    orderStateTv.text = "待付款"

                    setCountTimer()

                    val orderStateIv = findViewById<ImageView>(R.id.orderStateIv)
                    orderStateIv.setImageResource(R.mipmap.ic_gp_order_detail_state_payment)

                    cancelReserve.visibility = View.VISIBLE
                    payNow.visibility = View.VISIBLE
                }
                "2", "3", "6" -> {
                    // 待问诊
                    val orderStateTv = findViewById<TextView>(R.id.orderStateTv)
                    orderStateTv.text = "待问诊"

                    val orderStateInfoTv = findViewById<TextView>(R.id.orderStateInfoTv)
                    orderStateInfoTv.text = "请在有效期内使用！"

                    val orderStateIv = findViewById<ImageView>(R.id.orderStateIv)
                    orderStateIv.setImageResource(R.mipmap.ic_gp_order_detail_state_consulted)

                    label07.visibility = View.VISIBLE
                    payType.visibility = View.VISIBLE
                    label08.visibility = View.VISIBLE
                    payTime.visibility = View.VISIBLE
                    // A paid order can be cancelled only when is_refund is "1"; onClick turns such
                    // a cancel into a refund request.
                    if (mDetail?.is_refund == "1")
                        cancelReserve.visibility = View.VISIBLE
                }
                "5" -> {
                    // 已取消
                    val orderStateTv = findViewById<TextView>(R.id.orderStateTv)
                    orderStateTv.text = "已取消"

                    val orderStateInfoTv = findViewById<TextView>(R.id.orderStateInfoTv)
                    orderStateInfoTv.text = "您已取消订单！"

                    val orderStateIv = findViewById<ImageView>(R.id.orderStateIv)
                    orderStateIv.setImageResource(R.mipmap.ic_gp_order_detail_state_cancelled)
                    // A cancelled order has no pay rows, and deletion is its only action.
                    deleteOrder.visibility = View.VISIBLE
                }
                "4" -> {
                    // 交易完成
                    val orderStateTv = findViewById<TextView>(R.id.orderStateTv)
                    orderStateTv.text = "交易完成"

                    val orderStateInfoTv = findViewById<TextView>(R.id.orderStateInfoTv)
                    orderStateInfoTv.text = "感谢您对本平台的认可~"

                    val orderStateIv = findViewById<ImageView>(R.id.orderStateIv)
                    orderStateIv.setImageResource(R.mipmap.ic_gp_order_detail_state_completed)

                    label07.visibility = View.VISIBLE
                    payType.visibility = View.VISIBLE
                    label08.visibility = View.VISIBLE
                    payTime.visibility = View.VISIBLE
                    // A completed order can always be deleted; the rate button is added only when
                    // is_comment is "0".
                    deleteOrder.visibility = View.VISIBLE

                    // 判断是否评价
                    if (mDetail?.is_comment == "0")
                        rateNow.visibility = View.VISIBLE
                }
                else -> {
                    // Any other status, null included, is shown as closed and can only be deleted.
                    val orderStateTv = findViewById<TextView>(R.id.orderStateTv)
                    orderStateTv.text = "已关闭"

                    val orderStateInfoTv = findViewById<TextView>(R.id.orderStateInfoTv)
                    orderStateInfoTv.text = "订单已关闭"

                    val orderStateIv = findViewById<ImageView>(R.id.orderStateIv)
                    orderStateIv.setImageResource(R.mipmap.ic_gp_order_detail_state_cancelled)
                    deleteOrder.visibility = View.VISIBLE
                }
            }
        }

        // 医生修改了预约时间时，显示确认时间布局
        if (mDetail?.change_time == "1") {
            // 订单处于状态1、2、3、6时才需要处理此布局
            if (mDetail?.status == "1" || mDetail?.status == "2" || mDetail?.status == "3" || mDetail?.status == "6") {
                // For status "1" the countdown keeps running, so its next tick replaces the info
                // text set just below with the remaining time.
                val orderStateTv = findViewById<TextView>(R.id.orderStateTv)
                orderStateTv.text = "医生修改预约时间"

                val orderStateInfoTv = findViewById<TextView>(R.id.orderStateInfoTv)
                orderStateInfoTv.text = "该医生修改了问诊时间，请及时确认时间"

                val orderStateIv = findViewById<ImageView>(R.id.orderStateIv)
                orderStateIv.setImageResource(R.mipmap.ic_gp_order_detail_state_ensure)

                if (mDetail?.is_refund == "1")
                    // Confirming a changed time can appear alongside cancel, which shows only when
                    // is_refund is "1", as in the paid branch.
                    cancelReserve.visibility = View.VISIBLE

                // 确定预约
                val ensureApply = findViewById<TextView>(R.id.ensureApply)
                ensureApply.visibility = View.VISIBLE
            }
        }

        // 展示二维码
        if (mDetail?.add_details_code?.isNotEmpty() == true) {
            // The QR image appears only for a non-empty add_details_code; null or empty hides it.
            findViewById<ImageView?>(R.id.iv_qrcode)?.visibility = View.VISIBLE
            GlideUtitls.loadPhoto(this, findViewById<ImageView>(R.id.iv_qrcode), mDetail?.add_details_code, false)
        } else {
            findViewById<ImageView?>(R.id.iv_qrcode)?.visibility = View.GONE
        }
    }

    override fun onClick(v: View?) {
        when (v) {
            findViewById<TextView>(R.id.cancelReserve) -> {
                QMUIDialog.MessageDialogBuilder(this)
                    .setMessage("您确认要取消本次预约吗？")
                    .setTitle("提示")
                    .addAction("点错了") { dialog, index -> dialog.dismiss() }
                    .addAction(0, "确定", 2) { dialog, index ->
                        if (mDetail?.status == "1") {
                            // 待付款 取消订单
                            showProgressDialog()
                            mViewModel.cancel(orderSn)
                        } else {
                            // 已付款之后的退款
                            if (mDetail?.is_refund == "1") {
                                showProgressDialog()
                                mViewModel.refund(orderSn)
                            }
                        }
                        dialog.dismiss()
                    }.create(currentDialogStyle).show()
            }

            findViewById<TextView>(R.id.deleteOrder) -> {
                // 删除订单
                QMUIDialog.MessageDialogBuilder(this)
                    .setMessage("您确认要删除本次预约吗？")
                    .setTitle("提示")
                    .addAction("点错了") { dialog, index -> dialog.dismiss() }
                    .addAction(0, "删除", 2) { dialog, index ->
                        showProgressDialog()
                        // The delete observer finishes the screen on success, so no refetch
                        // follows.
                        mViewModel.delete(orderSn)
                        dialog.dismiss()
                    }.create(currentDialogStyle).show()
            }

            findViewById<TextView>(R.id.payNow) -> {
                // 支付
                mDetail?.let {
                    // Payment is built from order_code and type, and doctor_id is added
                    // afterwards; the outcome comes back through onPayResultEvent and the refetch
                    // in onResume.
                    val payParam = GPPayActivity.PayParams(it.order_code, it.type)
                    payParam.doctorId = it.doctor_id
                    startActivity(Intent(this, GPPayActivity::class.java).putExtra("param", payParam))
                }
            }

            findViewById<TextView>(R.id.rateNow) -> {
                // 评论
                mDetail?.let {
                    val intent = Intent(this, GPCommentDoctorActivity::class.java)
                    // orderSn is passed under the key "orderCode".
                    intent.putExtra("orderCode", orderSn)
                    intent.putExtra("doctorId", it.doctor_id)
                    startActivity(intent)
                }
            }

            findViewById<TextView>(R.id.ensureApply) -> {
                // 确定预约
                // 请求网络，确认时间
                showProgressDialog()
                // The second argument joins the share id and share uid with a hyphen; for example,
                // ids 12 and 34 give "12-34".
                mViewModel.confirm(orderSn, "${SharedPreferencesHelper.getShareId(this)}-${SharedPreferencesHelper.getShareUId(this)}")
            }
        }
    }

    private fun setCountTimer() {
        try {
            mDetail?.let {
                timerCancel()
                // 下单后5分钟内需完成支付
                val seconds = 5 * 60 + it.add_time - it.time
                if (seconds > 0) {
                    mTimer = object :
                        CountDownTimer(seconds * 1000, 1000) {
                        override fun onTick(millisUntilFinished: Long) {
                            val orderStateInfoTv = findViewById<TextView>(R.id.orderStateInfoTv)
                            // millisUntilFinished is formatted each second as the remaining
                            // payment time.
                            orderStateInfoTv.text = String.format("剩余支付时间：%s", StringUtils.formatDateTime(millisUntilFinished))
                        }

                        override fun onFinish() {
                            // 时间结束后，请求详情
                            if (!this@GPMyReserveOrderDetailActivity.isFinishing) {
                                getData()
                            }
                        }
                    }.start()
                }
            }
        } catch (e: Exception) {
            // Any exception while building the timer is only logged, and the screen stays without
            // a countdown.
            Timber.e(e)
        }
    }

    override fun onDestroy() {
        // The timer is cancelled before the base teardown so no tick touches views after destroy.
        timerCancel()
        super.onDestroy()
    }

    private fun timerCancel() {
        mTimer?.let {
            // Nulling after cancel lets callers run timerCancel repeatedly without effect.
            it.cancel()
            mTimer = null
        }
    }

    /**
     * EventBus delivers the payment result here; the dialog shows event.result, and its callback
     * refetches the order.
     */
    @Subscribe
    fun onPayResultEvent(event: PayResultEvent) {
        PayResultDialog(this, event.result) {
            getData()
        }.show()
    }
}
