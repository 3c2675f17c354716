/*
 * Shows the detail of one booked consultation (an "apply" order) and offers the actions that fit
 * its current status. The order code arrives as the "param" extra and is passed to each ViewModel
 * call. Each detail load goes through getData, arrives in detailData, and is drawn by handleUI,
 * which then sets button visibility in setBottomBt. Actions such as cancel, delete, confirm and
 * refund report back through their own LiveData, and most of them trigger getData again. EventBus
 * events for payment results and detail changes also trigger a reload, while a five-minute
 * countdown runs only while payment is pending.
 */
package com.milavel.medicine.ui.user.activity

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.CountDownTimer
import android.view.View
import com.hyphenate.easeim.EaseHelper
import com.hyphenate.easeim.common.db.WestDbHelper
import com.hyphenate.easeim.common.interfaceOrImplement.OnResourceParseCallback
import com.hyphenate.easeui.domain.EaseUser
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButtonDrawable
import com.milavel.base.bean.PayResultEvent
import com.milavel.base.bean.currentDialogStyle
import com.milavel.base.config.AccountHelper
import com.milavel.base.utils.BitmapUtils
import com.milavel.base.utils.GlideUtitls
import com.milavel.base.utils.SharedPreferencesHelper
import com.milavel.base.utils.SimpleToast
import com.milavel.base.utils.StringUtils
import com.milavel.medicine.R
import com.milavel.medicine.config.AppContext
import com.milavel.medicine.config.BaseVMHXActivity
import com.milavel.medicine.ease.EaseUtils
import com.milavel.medicine.ui.greenpass.activity.GPMyReserveOrderDetailActivity
import com.milavel.medicine.ui.medicalrecords.activity.MedicalRecordsActivity
import com.milavel.medicine.ui.medicalrecords.activity.Params
import com.milavel.medicine.ui.shop.activity.PayActivity
import com.milavel.medicine.ui.shop.activity.PayParams
import com.milavel.medicine.ui.user.bean.ApplyDetail
import com.milavel.medicine.ui.user.bean.ApplyDetailEvent
import com.milavel.medicine.ui.user.bean.CommentDoctorEvent
import com.milavel.medicine.ui.user.bean.ExitEvent
import com.milavel.medicine.ui.user.viewmodel.ApplyDetailViewModel
import com.milavel.medicine.view.Callback
import com.milavel.medicine.view.LineUpDialog
import kotlinx.android.synthetic.main.activity_apply_detail.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import timber.log.Timber

/**
 * Also serves as the Callback for LineUpDialog, which calls back into quit and join.
 */
class ApplyDetailActivity : BaseVMHXActivity<ApplyDetailViewModel>(), View.OnClickListener, Callback {
    /**
     * Order code taken from the launch extras. initBundle rejects an empty value, so every
     * ViewModel call made with it gets a non-empty code.
     */
    private var mCode = ""
    /**
     * Most recently loaded detail; it stays null until the first detailData delivery. Every action
     * handler is wrapped in mDetail?.let, so taps made before the first load do nothing.
     */
    private var mDetail: ApplyDetail? = null
    /**
     * Payment countdown; getData and onDestroy cancel it, so at most one timer writes to tv_tip.
     */
    private var mTimer: CountDownTimer? = null
    /**
     * Queue dialog built from startData; join only dismisses it.
     */
    private var mDialog: LineUpDialog? = null

    /**
     * Called from the queue dialog when the user leaves the queue; quitData then shows a toast and
     * reloads.
     */
    override fun quit(code: String) {
        mDetail?.let {
            showProgressDialog()
            mViewModel?.quit(code)
        }
    }

    /**
     * Joining needs no request here; the dialog is simply closed.
     */
    override fun join() {
        mDialog?.dismiss()
    }

    /**
     * Routes every registered button, plus the patient label, by view id; several ids share a
     * handler, so two cancel-style buttons both open the same cancel dialog.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.bt_cancel, R.id.bt_cancel_pay, R.id.bt_confirm_cancel -> cancel()
            R.id.bt_pay -> pay()
            R.id.bt_delete -> delete()
            R.id.bt_confirm -> confirm()
            R.id.bt_start -> {
                mDetail?.let { detail->
                    if (!detail.patient_id.isNullOrEmpty() && detail.patient_id != "0") {
                        // Chat opens only after the chat-service login succeeds; the detail is
                        // read again inside the callback because login is asynchronous.
                        hxLogin {
                            mDetail?.let { current ->
                                current.hx_username?.let {
                                    // The last argument is 0 for media "1" (text consultation) and
                                    // 1 for any other value.
                                    EaseUtils.intoChat(
                                        this@ApplyDetailActivity, it, 1, if (current.media == "1") 0 else 1
                                    )
                                }
                            }
                        }
                    } else {
                        SimpleToast.show("请先选择患者")
                        startActivity(
                            Intent(
                                this,
                                MedicalRecordsActivity::class.java
                            ).putExtra("param", Params(true, detail.order_code))
                        )
                    }
                }

            }
            // complaint "0" allows a new complaint, "1" means one was already filed and "2" means
            // the order has expired; any other value does nothing.
            R.id.bt_complain, R.id.bt_complain_three -> {
                mDetail?.let {
                    when (it.complaint) {
                        "0" -> {
                            // The event is posted sticky so that the next activity can read it
                            // after it starts and registers.
                            EventBus.getDefault().postSticky(
                                CommentDoctorEvent(
                                    it.order_code,
                                    it.doctor_name,
                                    it.doctor_pic,
                                    it.patient_name,
                                    it.patient_relation,
                                    it.money,
                                    it.start_time,
                                    it.end_time,
                                    it.refund,
                                    it.type
                                )
                            )
                            startActivity(Intent (this, ComplainDoctorActivity::class.java))
                        }
                        "1" -> SimpleToast.show("您已投诉过，不能重复投诉")
                        "2" -> SimpleToast.show("该预约订单已过期")
                    }
                }

            }
            R.id.bt_dynamic -> {
                mDetail?.let {
                    // Reviewing is only offered once; is_comment "1" means the doctor was already
                    // reviewed.
                    if (it.is_comment != "1") {
                        EventBus.getDefault().postSticky(
                            CommentDoctorEvent(
                                it.order_code,
                                it.doctor_name,
                                it.doctor_pic,
                                it.patient_name,
                                it.patient_relation,
                                it.money,
                                it.start_time,
                                it.end_time,
                                it.refund,
                                it.type
                            )
                        )
                        startActivity(Intent(this, CommentDoctorActivity::class.java))
                    }

                }
            }

            // Tapping the patient label only acts when no patient is attached; otherwise it does
            // nothing.
            R.id.tv_relation -> {
                mDetail?.let { detail->
                    if (detail.patient_id.isNullOrEmpty() || detail.patient_id == "0") {
                        SimpleToast.show("请先选择患者")
                        startActivity(Intent(this, MedicalRecordsActivity::class.java).putExtra("param", Params(true, detail.order_code)))
                    }
                }
            }
            R.id.bt_refund, R.id.bt_cancel_refund -> applyRefund()
            R.id.bt_scan_recipe -> {
                mDetail?.let {
                    // Prescriptions are looked up by doctor_accepts_time_id rather than by order
                    // code.
                    if ("1" == it.is_prescribe) {
                        val in2 = Intent(this, MyRecipeActivity::class.java)
                        in2.putExtra("param", it.doctor_accepts_time_id)
                        startActivity(in2)
                    } else {
                        SimpleToast.show("暂时没有开具处方")
                    }
                }
            }
        }
    }

    override fun initBundle(bundle: Bundle?): Boolean {
        // A missing bundle or key gives "", which fails the check below with a "missing parameter"
        // toast and returns false without calling super.
        mCode = bundle?.getString("param") ?: ""
        if (mCode.isEmpty()) {
            SimpleToast.show("缺少参数")
            return false
        }
        return super.initBundle(bundle)
    }

    override fun startObserve() {
        super.startObserve()
        mViewModel?.detailData?.observe(this) {
            dismissProgressDialog()
            // Orders whose source is "2" belong to another screen, so this one forwards the order
            // code there and finishes instead of drawing anything.
            if(it.source == "2"){
                val orderCode = it.order_code
                val intent = Intent(this, GPMyReserveOrderDetailActivity::class.java)
                intent.putExtra("orderSn", orderCode)
                startActivity(intent)
                this.finish()
            }else{
                handleUI(it)
            }
        }
        // Cancel, confirm, quit and refund all reload the detail afterwards, so the status and
        // buttons reflect the server state.
        mViewModel?.cancelData?.observe(this) {
            dismissProgressDialog()
            SimpleToast.show("取消成功")
            getData()
        }
        // A deleted order has nothing left to show, so the screen closes.
        mViewModel?.deleteData?.observe(this) {
            dismissProgressDialog()
            SimpleToast.show("删除成功")
            finish()
        }
        mViewModel?.confirmData?.observe(this) {
            dismissProgressDialog()
            SimpleToast.show("确认成功")
            getData()
        }
        mViewModel?.startData?.observe(this) {
            dismissProgressDialog()
            // A num of 0 shows no queue dialog; the progress dialog is still dismissed.
            if (it.num != 0) {
                mDialog = LineUpDialog(this, it, this@ApplyDetailActivity, mCode)
                mDialog?.show()
            }
        }
        mViewModel?.quitData?.observe(this) {
            dismissProgressDialog()
            SimpleToast.show("退出成功")
            getData()
        }
        mViewModel?.refundData?.observe(this) {
            dismissProgressDialog()
            SimpleToast.show("提交成功")
            getData()
        }
    }

    override fun initWidget() {
        super.initWidget()
        val mTopBar: QMUITopBarLayout? = findViewById(R.id.topbar)
        if (mTopBar != null) {
            mTopBar.setTitle("预约详情")
            mTopBar.addLeftBackImageButton().setOnClickListener { finish() }
        }
        bt_refund.setOnClickListener(this)
        bt_cancel_refund.setOnClickListener(this)
        bt_cancel.setOnClickListener(this)
        bt_confirm_cancel.setOnClickListener(this)
        bt_cancel_pay.setOnClickListener(this)
        bt_delete.setOnClickListener(this)
        bt_confirm.setOnClickListener(this)
        bt_dynamic.setOnClickListener(this)
        bt_pay.setOnClickListener(this)
        bt_start.setOnClickListener(this)
        bt_complain_three.setOnClickListener(this)
        bt_complain.setOnClickListener(this)
        bt_scan_recipe.setOnClickListener(this)
        tv_relation.setOnClickListener(this)
    }

    override fun initData() {
        super.initData()
        getData()
    }

    /**
     * Cancels any running countdown before the reload, because handleUI may start a new one;
     * without this, two timers would overwrite tv_tip.
     */
    private fun getData() {
        mTimer?.cancel()
        mTimer = null
        showProgressDialog()
        mViewModel?.getDetail(mCode)
    }

    /**
     * Stores the detail first, because setBottomBt and every click handler read mDetail rather
     * than the parameter.
     */
    private fun handleUI(detail: ApplyDetail?) {
        if (detail == null) return
        mDetail = detail
        tv_id.text = "预约编号：%s".format(detail.order_code)
        when (detail.status) {
            "1" -> {
                tv_state.text = "待支付"
                iv_state.setImageResource(R.mipmap.ic_user_apply_daipay)
                // The countdown replaces tv_tip only after a patient is attached; with patient_id
                // "0" the tip asks for a patient instead. Any other status leaves tv_tip and the
                // state views unchanged from the last load.
                if (detail.patient_id != "0") {
                    setCountTimer()
                } else {
                    tv_tip.text = "请选择患者"

                }
            }
            "2" -> {
                // Status "2" with change_time "1" means the doctor proposed a new time that the
                // user has to confirm.
                if ("1" == detail.change_time) {
                    tv_state.text = "医生修改预约时间"
                    tv_tip.text = "该医生修改了问诊时间，请及时确认时间"
                } else {
                    tv_state.text = "待医生确认"
                    tv_tip.text = "请耐心等待医生确认"
                }
                iv_state.setImageResource(R.mipmap.ic_user_apply_confirm)
            }
            "3" -> {
                tv_state.text = "待问诊"
                tv_tip.text = "请耐心等待问诊"
                iv_state.setImageResource(R.mipmap.ic_user_apply_daiwen)
            }
            "4" -> {
                tv_state.text = "已完成"
                tv_tip.text = "您已完成问诊，请评价医生"
                iv_state.setImageResource(R.mipmap.ic_user_apply_finish)
            }
            "5" -> {
                tv_state.text = "已取消"
                tv_tip.text = "您已取消预约"
                iv_state.setImageResource(R.mipmap.ic_user_apply_cancel)
            }
            "6" -> {
                tv_state.text = "进行中"
                tv_tip.text = "即将开始，请注意时间"
                iv_state.setImageResource(R.mipmap.ic_user_apply_going)
            }
            "7" -> {
                tv_state.text = "已关闭"
                tv_tip.text = "该预约已关闭"
                iv_state.setImageResource(R.mipmap.ic_user_apply_close)
            }
        }
        GlideUtitls.loadPhoto(this, iv_portrait, detail.doctor_pic, false)
        tv_name.text = detail.doctor_name
        tv_time.text = StringUtils.stampToDate3(detail.add_time)

        // Type "3" uses a different duration format for the start and end stamps.
        if (detail.type == "3") {
            tv_deadline.text = StringUtils.stampToDateDuration2(detail.start_time, detail.end_time)
        } else {
            tv_deadline.text = StringUtils.stampToDateDuration(detail.start_time, detail.end_time)
        }
        tv_relation.text = "%s（%s）".format(detail.patient_name, detail.patient_relation)
        // Fee label. Type "2" is shown as a free clinic whatever the status. Otherwise statuses 1,
        // 2, 3, 4 and 6 are checked before refund. For example, status "5" with refund "2" falls
        // through to "refunded", while status "7" with refund "0" matches no branch and keeps the
        // previous text.
        if (detail.type == "2") {
            tv_fee.text = "义诊"
        } else {
            if (detail.status == "1") {
                tv_fee.text = "%s￥（待支付）".format(detail.money)
            } else if (detail.status == "2") {
                tv_fee.text = "%s￥（已支付）".format(detail.money)
            } else if (detail.status == "3") {
                tv_fee.text = "%s￥（已支付）".format(detail.money)
            } else if (detail.status == "4") {
                tv_fee.text = "%s￥（已支付）".format(detail.money)
            } else if (detail.status == "6") {
                tv_fee.text = "%s￥（已支付）".format(detail.money)
            } else if (detail.refund == "1") {
                tv_fee.text = "%s￥（退款中）".format(detail.money)
            } else if (detail.refund == "2") {
                tv_fee.text = "%s￥（已退款）".format(detail.money)
            } else if (detail.status == "5" && detail.change_time == "0") {
                tv_fee.text = "%s￥（未支付）".format(detail.money)
            }
        }
        setBottomBt()
    }

    /**
     * Uses the same colour for all four states in the state list, so the button does not change
     * shade when pressed or disabled; it assumes the background is a QMUIRoundButtonDrawable.
     */
    private fun setButton(mButton: QMUIRoundButton, btTextString: String, btTextColor: Int, btBackgroundColor: Int) {
        val drawable: QMUIRoundButtonDrawable = mButton.background as QMUIRoundButtonDrawable
        mButton.text = btTextString
        mButton.setTextColor(btTextColor)
        drawable.setBgData(BitmapUtils.createColorStateList(
            btBackgroundColor, btBackgroundColor,
            btBackgroundColor, btBackgroundColor))
        mButton.background = drawable
    }

    private fun setBottomBt() {
        mDetail?.let {
            // 按需显示
            // 1（待支付）
            // 2（待医生确认）
            // 3（待问诊）
            // 4（已完成）
            // 5（已取消）
            // 6（进行中）
            // 7（已关闭)
            when (it.status) {
                "6" -> {
                    // media "1" gives a text consultation label, and media "0" with type "1" gives
                    // a video label; any other combination gets the generic start label.
                    bt_start.text = when {
                        it.media == "1" -> "图文问诊"
                        it.media == "0" && it.type == "1" -> "视频问诊"
                        else -> "开始问诊"
                    }
                    bt_start.visibility = View.VISIBLE
                }
                else -> bt_start.visibility = View.GONE
            }
            bt_cancel.visibility = View.GONE
            // The first complaint button appears only for a cancelled order (status "5") that is
            // being refunded.
            if (it.status == "5" && it.refund == "1") {
                bt_complain.visibility = View.VISIBLE
            } else {
                bt_complain.visibility = View.GONE
            }
            // True for status "5" or "7", that is, cancelled or closed, unless a refund is in
            // progress.
            if ("57".contains(it.status) && it.refund != "1") {//已取消或已关闭时显示
                bt_delete.visibility = View.VISIBLE
            } else {
                bt_delete.visibility = View.GONE
            }

            // Pay and cancel are offered only while payment is pending and a patient is attached.
            if (it.status == "1" && it.patient_id != "0") {
                bt_cancel_pay.visibility = View.VISIBLE
                bt_pay.visibility = View.VISIBLE
            } else {
                bt_cancel_pay.visibility = View.GONE
                bt_pay.visibility = View.GONE
            }

            if (it.change_time == "1" && it.status == "2") {
                bt_refund.visibility = View.VISIBLE
                bt_confirm.visibility = View.VISIBLE
            } else {
                bt_refund.visibility = View.GONE
                bt_confirm.visibility = View.GONE
            }
            // Both refund buttons are reset here, so only the is_refund check below decides which
            // of them is shown.
            bt_refund.visibility = View.GONE
            bt_cancel_refund.visibility = View.GONE
            // While waiting for the doctor with refunds allowed, a changed time shows "apply for
            // refund"; otherwise the refund-cancel button is shown, and both call applyRefund.
            if ("2".equals(it.status, ignoreCase = true) && "1".equals(it.is_refund, ignoreCase = true)) {//在待医生确认申请退款
                if ("1".equals(it.change_time, ignoreCase = true)) {//医生修改时间了显示申请退款

                    bt_refund.visibility = View.VISIBLE
                } else {
                    bt_cancel_refund.visibility = View.VISIBLE
                }
            }
            // Completed orders show complaint, prescription and review; the review button is
            // hidden again once is_comment is "1".
            if (it.status == "4") {
                bt_complain_three.visibility = View.VISIBLE
                bt_scan_recipe.visibility = View.VISIBLE
                bt_dynamic.visibility = View.VISIBLE
                if ("1".equals(it.is_comment, ignoreCase = true)) {//评价过了
                    bt_dynamic.visibility = View.GONE
                } else {//没有评价过
                    setButton(bt_dynamic, "评价医生", Color.parseColor("#FFFFFF"), Color.parseColor("#4DD4C5"))
                }
            } else {
                bt_complain_three.visibility = View.GONE
                bt_scan_recipe.visibility = View.GONE
                bt_dynamic.visibility = View.GONE
            }
        }
    }

    /**
     * Errors while building the timer are logged and otherwise ignored, which leaves tv_tip
     * unchanged.
     */
    private fun setCountTimer() {
        try {
            mDetail?.let { detail ->
                val end = detail.add_time + 5 * 60 - detail.time
                if (end > 0) {
                    // Total time in milliseconds with a tick every second; each tick shows the
                    // remaining time through formatDateTime.
                    mTimer = object : CountDownTimer(end * 1000, 1000) {
                        override fun onTick(millisUntilFinished: Long) {
                            tv_tip.text = "剩余支付时间：%s".format(StringUtils.formatDateTime(millisUntilFinished))
                        }

                        override fun onFinish() {
                            // On expiry the detail is reloaded so the server's new status is
                            // drawn, unless the screen is already closing.
                            if (!this@ApplyDetailActivity.isFinishing) getData()
                        }
                    }.start()
                }
            }

        } catch (e: Exception) {
            Timber.e(e.message)
        }
    }

    /**
     * Asks for confirmation first. The cancel request is sent only from the "confirm" action and
     * uses mCode, not the detail's order_code.
     */
    private fun cancel() {
        mDetail?.let {
            QMUIDialog.MessageDialogBuilder(this)
                .setMessage("您确认要取消本次预约吗？")
                .setTitle("提示")
                .addAction("点错了") { dialog, _ -> dialog.dismiss() }
                .addAction(0, "确定", QMUIDialogAction.ACTION_PROP_NEGATIVE) { dialog, _ ->
                    showProgressDialog()
                    mViewModel?.cancel(mCode)
                    dialog.dismiss()
                }.create(currentDialogStyle).show()
        }
    }

    private fun delete() {
        mDetail?.let {
            QMUIDialog.MessageDialogBuilder(this)
                .setMessage("您确认要删除本次预约吗？")
                .setTitle("提示")
                .addAction("点错了") { dialog, _ -> dialog.dismiss() }
                .addAction(0, "删除", QMUIDialogAction.ACTION_PROP_NEGATIVE) { dialog, _ ->
                    showProgressDialog()
                    mViewModel?.delete(mCode)
                    dialog.dismiss()
                }.create(currentDialogStyle).show()
        }
    }

    private fun confirm() {
        mDetail?.let {
            showProgressDialog()
            // The second argument joins the two stored share ids with "-".
            mViewModel?.confirm(mCode, "${SharedPreferencesHelper.getShareId(this)}-${SharedPreferencesHelper.getShareUId(this)}")
        }
    }

    private fun pay() {
        mDetail?.let {
            // Type "3" pays with pay type "4"; every other type, "1" included, uses "3".
            val payType = when (it.type) {
                "1" -> "3"
                "3" -> "4"
                else -> "3"
            }
            // Same patient check as the start button: payment needs an attached patient.
            if (it.patient_id.isNullOrEmpty() || it.patient_id == "0") {
                SimpleToast.show("请先选择患者")
                startActivity(Intent(this, MedicalRecordsActivity::class.java).putExtra("param", Params(true, it.order_code)))
            } else {
                val payParams = PayParams(it.order_code, payType)
                startActivity(Intent(this, PayActivity::class.java).putExtra("param", payParams))
            }
        }
    }

    private fun addJoin() {
        mDetail?.let {
            showProgressDialog()
            mViewModel?.start(it.order_code)
        }
    }

    /**
     * Unlike the other actions, this one calls the ViewModel with a non-null assertion.
     */
    private fun applyRefund() {
        mDetail?.let {
            showProgressDialog()
            mViewModel!!.refund(mCode)
        }
    }

    /**
     * Posted elsewhere when this order changes; the screen simply reloads.
     */
    @Subscribe
    fun onEvent(event: ApplyDetailEvent) {
        getData()
    }

    /**
     * Sends the doctor_accepts_time_id and patient_id of the loaded detail to the ViewModel's
     * exit; nothing happens before the first load.
     */
    @Subscribe
    fun onEvent(event: ExitEvent) {
        mDetail?.let {
            mViewModel?.exit(it.doctor_accepts_time_id, it.patient_id)
        }
    }

    // 环信登录，成功后执行回调
    private fun hxLogin(callback: () -> Unit) {
        // With auto-login set, the callback waits for loginData to report success; on error only a
        // log line is written and the callback is not run.
        if (EaseHelper.getInstance().autoLogin) {
            mViewModel?.loginData?.observe(this) { resource ->
                parseResource(resource, object : OnResourceParseCallback<Boolean>(true) {
                    override fun onSuccess(data: Boolean?) {
                        Timber.e("环信登录后数据成功")
                        callback()
                    }

                    override fun onError(code: Int, message: String?) {
                        super.onError(code, message)
                        Timber.e("环信登录后数据error message = ${resource?.message}")
                    }
                })
            }
        } else if (AccountHelper.isLogin()) {
            // Otherwise, for a logged-in account, chat credentials are fetched first and login
            // runs only when both username and password are non-empty; if the account is not
            // logged in, nothing happens.
            mViewModel?.huanXinRegister { hxInfo ->
                if (hxInfo.username.isNotEmpty() && hxInfo.password.isNotEmpty()) {
                    mViewModel?.getLoginObservable(hxInfo.username, hxInfo.password)?.observe(this) { resource ->
                        parseResource(resource, object : OnResourceParseCallback<EaseUser>(false) {
                            override fun onSuccess(data: EaseUser?) {
                                callback()
                                Timber.e("环信登录成功")
                                // After the first successful login, auto-login is switched on, so
                                // later calls take the loginData branch; the local database is
                                // then opened for that chat user.
                                EaseHelper.getInstance().autoLogin = true
                                WestDbHelper.getInstance(AppContext.getInstance()).initDb(data?.username)
                                EaseUtils.setUserInfo()
                            }
                        })
                    }
                }

            }

        }
    }


    /**
     * A payment result of any kind reloads the detail, so the status moves on from pending
     * payment.
     */
    @Subscribe
    fun onPayResultEvent(event: PayResultEvent) {
        getData()
    }

    override fun getContentView(): Int {
        return R.layout.activity_apply_detail
    }

    override fun providerVMClass(): Class<ApplyDetailViewModel>? {
        return ApplyDetailViewModel::class.java
    }


    /**
     * Unregisters only when registered, then stops the countdown so a late onFinish cannot call
     * getData on a destroyed screen.
     */
    override fun onDestroy() {
        if (EventBus.getDefault().isRegistered(this)) EventBus.getDefault().unregister(this)
        super.onDestroy()
        mTimer?.cancel()
        mTimer = null
    }

}
