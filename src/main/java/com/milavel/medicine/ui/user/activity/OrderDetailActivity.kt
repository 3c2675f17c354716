/*
 * Shows one order's details and offers only the actions its status allows: cancel, pay, confirm
 * receipt, ship, review or delete. initBundle reads the order number and an optional institution
 * id. initData asks OrderDetailViewModel for the detail, and the detailData observer passes the
 * result to handleUI, which caches it in mDetail and sets every view and button. The bottom
 * buttons have no fixed role: setButton writes a label on each one, and the shared click listener
 * dispatches on that label through handleClick. Each action that changes the order ends in a
 * view-model call whose observer shows a toast and then either refetches through onRefresh or
 * closes the screen.
 */
package com.milavel.medicine.ui.user.activity

import com.milavel.base.utils.setBackgroundDividerEnabled
import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.CountDownTimer
import android.text.TextUtils
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButtonDrawable
import com.milavel.base.bean.PayResultEvent
import com.milavel.base.bean.currentDialogStyle
import com.milavel.base.utils.BitmapUtils
import com.milavel.base.utils.SimpleToast
import com.milavel.base.utils.StringUtils
import com.milavel.base.utils.TDevice
import com.milavel.medicine.R
import com.milavel.medicine.WebActivity
import com.milavel.medicine.config.BaseVMActivity
import com.milavel.medicine.ui.institution.dialog.OrderSendDialog
import com.milavel.medicine.ui.qa.bean.QALabel
import com.milavel.medicine.ui.shop.activity.PayActivity
import com.milavel.medicine.ui.shop.activity.PayParams
import com.milavel.medicine.ui.user.bean.OrderDetail
import com.milavel.medicine.ui.user.bean.OrderDetailRefreshEvent
import com.milavel.medicine.ui.user.viewmodel.OrderDetailViewModel
import com.milavel.medicine.view.OrderDetailItemsLayout
import kotlin.properties.Delegates
import okhttp3.MultipartBody
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import timber.log.Timber

/**订单详情页*/
class OrderDetailActivity : BaseVMActivity<OrderDetailViewModel>() {

    /**
     * Set only by handleUI, so it stays null until the first detail arrives. Until then the
     * handlers that read it (tracking page, copying the express code, paying) do nothing.
     * setCountTimer also reads its addTime and time from here.
     */
    private var mDetail: OrderDetail? = null //缓存状态,剩余时间
    /**
     * Kept so it can be cancelled. onRefresh, onPayEvent and onDestroy each cancel it and set it
     * back to null.
     */
    private var mTimer: CountDownTimer? = null //倒计时
    /**
     * Reading it before initBundle assigns it throws IllegalStateException, as the notNull
     * delegate does. Every view-model call and the copy button depend on it.
     */
    private var mSn: String by Delegates.notNull() //订单编号
    /**
     * Stays empty for the user view. When it is not empty the screen acts as the institution view:
     * most user actions are hidden, and for status "2" the right button offers shipping instead.
     */
    private var mHospitalId = ""//医疗机构的id

    /**
     * Returning false on a missing param reports the bundle as unusable. The order number is
     * assigned before super.initBundle runs, so later steps can read it.
     */
    override fun initBundle(bundle: Bundle?): Boolean {
        val text = bundle?.getString("param") ?: ""
        if (TextUtils.isEmpty(text)) {
            SimpleToast.show("缺少参数"); return false
        }
        //格式为 sn|机构id 时拆分
        if (text.contains("|")) {
            // The text holds at least one "|", so the split gives at least two parts. For example
            // "SN1|88" gives mSn "SN1" and mHospitalId "88"; any third part is ignored.
            val list = text.split("|")
            mSn = list[0]
            mHospitalId= list[1]
        } else {
            mSn = text
        }
        return super.initBundle(bundle)
    }

    override fun getContentView() = R.layout.activity_order_detail

    override fun initWidget() {
        super.initWidget()
        val topbar = findViewById<QMUITopBarLayout>(R.id.topbar)
        topbar?.apply {
            setTitle("订单详情")
            setBackgroundDividerEnabled(false)
            addLeftBackImageButton().setOnClickListener { finish() }
        }
        // The listener reads the tapped button's current label and dispatches on it, so labels
        // given to setButton must match the strings in handleClick exactly. A view that is not a
        // QMUIRoundButton yields the text "null", which matches no case.
        val listener = View.OnClickListener { v ->
            val title = (v as? QMUIRoundButton)?.text.toString()
            handleClick(title)
        }
        // All three bottom buttons share one listener, so what a tap does depends only on the
        // label handleUI last gave that button.
        findViewById<QMUIRoundButton>(R.id.bt_right).setOnClickListener(listener)
        findViewById<QMUIRoundButton>(R.id.bt_middle).setOnClickListener(listener)
        findViewById<QMUIRoundButton>(R.id.bt_left).setOnClickListener(listener)
        //复制
        findViewById<QMUIRoundButton>(R.id.bt_copy).setOnClickListener { TDevice.copyTextToBoard(this, mSn) }
        //配送详情
        findViewById<TextView>(R.id.tv_express).setOnClickListener { expressInto() }
        // The express line and this second view open the same tracking page.
        findViewById<TextView>(R.id.tv_express_into).setOnClickListener { expressInto() }
        // Copies the tracking code only once a detail with express info is loaded; before that the
        // tap does nothing.
        findViewById<TextView>(R.id.tvCopy).setOnClickListener {
            mDetail?.expressInfo?.code?.let { code ->
                TDevice.copyTextToBoard(this, code)
            }
        }
        // Opens the refund request screen, passing the order number under the same "param" key
        // this screen reads.
        findViewById<QMUIRoundButton>(R.id.bt_apply_back_money).setOnClickListener {
            val intent = Intent(this, BackMoneyActivity::class.java)
            intent.putExtra("param", mSn)
            startActivity(intent)
        }
    }

    /**
     * Does nothing until mDetail is loaded, and only acts when distribution is "1". It builds a
     * tracking-query URL from the express code and opens it in WebActivity under a fixed title.
     */
    private fun expressInto() {
        mDetail?.let {
            if ("1" == it.distribution) {
                //拼接下 物流查询地址
                val url = "https://m.kuaidi100.com/index_all.html?type=&postid=${it.expressInfo.code}"
                val params = WebActivity.Params("物流查询", url)
                val intent = Intent(this, WebActivity::class.java)
                intent.putExtra("param", params)
                startActivity(intent)
            }
        }
    }

    override fun initData() {
        super.initData()
        // The progress dialog stays up until the detailData observer dismisses it.
        showProgressDialog()
        mViewModel?.getDetail(mSn)
    }

    override fun startObserve() {
        super.startObserve()
        mViewModel?.run {
            // Passes the institution id parsed in initBundle into the view model.
            setMemberId(mHospitalId)
            //订单详情
            detailData.observe(this@OrderDetailActivity) {
                dismissProgressDialog()
                handleUI(it)
            }
            //订单取消
            cancelData.observe(this@OrderDetailActivity) {
                dismissProgressDialog()
                SimpleToast.show("取消成功")
                // Calling onRefresh directly cancels any countdown and refetches, so the screen
                // shows the order's new status.
                onRefresh(OrderDetailRefreshEvent())
            }
            //订单删除
            deleteData.observe(this@OrderDetailActivity) {
                dismissProgressDialog()
                SimpleToast.show("删除成功")
                // A deleted order has nothing left to show, so the screen closes instead of
                // refetching.
                finish()
            }
            //确认收货
            confirmData.observe(this@OrderDetailActivity) {
                dismissProgressDialog()
                SimpleToast.show("确认收货成功")
                onRefresh(OrderDetailRefreshEvent())
            }
            //联系医生
            contactData.observe(this@OrderDetailActivity) {
                dismissProgressDialog()
                // Shows a toast only; no refetch follows.
                SimpleToast.show("发送成功")
            }
            //物流标签
            deliveryData.observe(this@OrderDetailActivity) {
                dismissProgressDialog()
                // Fires once institutionDelivery returns the carrier list. The list also stays in
                // deliveryData.value, which handleClick reuses on the next ship tap.
                showSend(it)
            }
            //发货
            sendData.observe(this@OrderDetailActivity) {
                dismissProgressDialog()
                SimpleToast.show("发货成功")
                onRefresh(OrderDetailRefreshEvent())
            }
        }
    }

    /**更新界面*/
    @SuppressLint("SetTextI18n")
    private fun handleUI(it: OrderDetail) {
        // Rebuilds the whole screen from one detail. It runs again after every refetch, so each
        // branch below sets visibility both ways rather than relying on layout defaults. The cache
        // must be set first, because setCountTimer, called further down for status "1", reads
        // mDetail.
        it?.let { data ->
            //缓存详情
            mDetail = data
            //收货信息
            val mAddressGroup = findViewById<ConstraintLayout>(R.id.parent_address)
            val addrInfo = data.addressInfo
            // The address block appears only when addressInfo is present. The address line joins
            // province, city, county and street with no separators.
            addrInfo?.apply {
                mAddressGroup.visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_nick).text = String.format("%s  %s", name, phone)
                findViewById<TextView>(R.id.tv_address).text = "$province$city$county$address"
            } ?: let {
                mAddressGroup.visibility = View.GONE
            }

            //订单号
            findViewById<TextView>(R.id.tv_order_sn).text = String.format("订单编号：%s", data.orderSn)
            findViewById<TextView>(R.id.tv_order_sn_bottom).text = data.orderSn

            //配送单号
            val expressInfo = findViewById<Group>(R.id.group_02)
            // The express group is shown only when express info exists and its code is not blank.
            // A missing object and a blank code both hide it.
            data.expressInfo?.apply {
                if (!TextUtils.isEmpty(code)) {
                    expressInfo.visibility = View.VISIBLE
                    findViewById<TextView>(R.id.tv_express).text = "$company  $code"
                    findViewById<TextView>(R.id.tv_express_content).text = String.format("%s", exp_context)
                } else {
                    expressInfo.visibility = View.GONE
                }
            } ?: let {
                expressInfo.visibility = View.GONE
            }

            //备注
            findViewById<TextView>(R.id.tv_remark).text = data.remark

            //商品金额
            findViewById<TextView>(R.id.tv_order_sum).text = String.format("￥%s", data.orderPrice)
            //优惠金额
            findViewById<TextView>(R.id.tv_order_discount).text = String.format("￥%s", data.couponPrice)
            //运费金额
            findViewById<TextView>(R.id.tv_order_freight).text = String.format("+￥%s", data.postagePrice)
            //实付款金额
            findViewById<TextView>(R.id.tv_order_actual).text = String.format("￥%s", if ("6" == data.status) "0" else data.total)
            //创建时间
            findViewById<TextView>(R.id.tv_order_date).text = StringUtils.stampToDate4(data.addTime)
            //商品列表
            findViewById<OrderDetailItemsLayout>(R.id.view_drug).setData(data.goodsInfo, data.status, data.business_type)
            // Clears the remaining-time text on every render. Status "6" then writes a closed
            // message, and for status "1" the countdown overwrites it on each tick.
            findViewById<TextView>(R.id.tv_remain_time).text = ""
            // The top banner is shown only for statuses "1" and "6", with the icon set as the left
            // compound drawable of the status text.
            when {
                "1" == data.status -> {
                    findViewById<Group>(R.id.group_top).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.tv_state_pic).text = "待支付"
                    val drawable = resources.getDrawable(R.mipmap.ic_order_pay)
                    findViewById<TextView>(R.id.tv_state_pic).setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null)
                }
                "6" == data.status -> {
                    findViewById<Group>(R.id.group_top).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.tv_state_pic).text = "交易已取消"
                    val drawable = resources.getDrawable(R.mipmap.ic_order_close)
                    findViewById<TextView>(R.id.tv_state_pic).setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null)
                    findViewById<TextView>(R.id.tv_remain_time).text = "交易已关闭"
                }
                else -> findViewById<Group>(R.id.group_top).visibility = View.GONE
            }

            //支付时间
            if (data.payTime > 0) {
                // Each timestamp row (pay, ship, receive) is shown only when its time is greater
                // than zero. A zero or negative time hides both the label and the value.
                findViewById<TextView>(R.id.tv_label_13).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_pay_date).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_pay_date).text = StringUtils.stampToDate4(data.payTime)
            } else {
                findViewById<TextView>(R.id.tv_label_13).visibility = View.GONE
                findViewById<TextView>(R.id.tv_pay_date).visibility = View.GONE
            }

            //发货时间
            if (data.deliveryTime > 0) {
                findViewById<TextView>(R.id.tv_label_14).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_fahuo_date).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_fahuo_date).text = StringUtils.stampToDate4(data.deliveryTime)
            } else {
                findViewById<TextView>(R.id.tv_label_14).visibility = View.GONE
                findViewById<TextView>(R.id.tv_fahuo_date).visibility = View.GONE
            }

            //收货时间
            if (data.getTime > 0) {
                findViewById<TextView>(R.id.tv_label_15).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_shouhuo_date).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_shouhuo_date).text = StringUtils.stampToDate4(data.getTime)
            } else {
                findViewById<TextView>(R.id.tv_label_15).visibility = View.GONE
                findViewById<TextView>(R.id.tv_shouhuo_date).visibility = View.GONE
            }

            //退款时间
            if (data.refundTime > 0 && "4".equals(data.status, true)) {
                // The refund row shows only when status is "4" and refundTime is positive. A null
                // or empty refundClass is replaced by a fixed default text.
                findViewById<Group>(R.id.group_backmoney).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_backmoney_date).text = StringUtils.stampToDate4(data.refundTime)
                findViewById<TextView>(R.id.tv_backmoney_style).text =
                    if (data.refundClass.isNullOrEmpty()) "原支付账户退回" else data.refundClass
            } else {
                findViewById<Group>(R.id.group_backmoney).visibility = View.GONE
            }
            // Both refund views are reset to hidden before the status switch, so any refund value
            // the switch does not list leaves them hidden.
            findViewById<QMUIRoundButton>(R.id.bt_apply_back_money).visibility = View.GONE
            findViewById<TextView>(R.id.tv_back_money_progress).visibility = View.GONE
            //显示哪些按钮
            when (data.status) {
                "1" -> {//待支付
                    // Starts the countdown from the cached detail. Callers that refetch cancel the
                    // previous timer before this runs again.
                    setCountTimer() //倒计时
                    findViewById<QMUIRoundButton>(R.id.bt_left).visibility = View.GONE
                    //机构端看不到
                    if (mHospitalId.isNotEmpty()) {
                        findViewById<QMUIRoundButton>(R.id.bt_right).visibility = View.GONE
                        findViewById<QMUIRoundButton>(R.id.bt_middle).visibility = View.GONE
                    } else {
                        findViewById<QMUIRoundButton>(R.id.bt_right).visibility = View.VISIBLE
                        findViewById<QMUIRoundButton>(R.id.bt_middle).visibility = View.VISIBLE
                        with(findViewById<QMUIRoundButton>(R.id.bt_middle)) {
                            setButton(this, "取消订单", "#777777", "#ffffff", "#777777")
                        }
                        with(findViewById<QMUIRoundButton>(R.id.bt_right)) {
                            setButton(this, "去支付", "#FFFFFF", "#4DD4C5", "#4DD4C5")
                        }
                    }
                }

                "2" -> { //待发货
                    // Refund "0" offers the refund request, "1" and "2" both show the in-progress
                    // text, and "3" and "4" show success or failure. Any other value keeps both
                    // views hidden.
                    when (data.refund) {
                        "0" -> {
                            findViewById<QMUIRoundButton>(R.id.bt_apply_back_money).visibility = View.VISIBLE
                            findViewById<TextView>(R.id.tv_back_money_progress).visibility = View.GONE
                        }
                        "1" -> {
                            findViewById<QMUIRoundButton>(R.id.bt_apply_back_money).visibility = View.GONE
                            findViewById<TextView>(R.id.tv_back_money_progress).visibility = View.VISIBLE
                            findViewById<TextView>(R.id.tv_back_money_progress).text = "退款中"
                        }
                        "2" -> {
                            findViewById<QMUIRoundButton>(R.id.bt_apply_back_money).visibility = View.GONE
                            findViewById<TextView>(R.id.tv_back_money_progress).visibility = View.VISIBLE
                            findViewById<TextView>(R.id.tv_back_money_progress).text = "退款中"
                        }
                        "3" -> {
                            findViewById<QMUIRoundButton>(R.id.bt_apply_back_money).visibility = View.GONE
                            findViewById<TextView>(R.id.tv_back_money_progress).visibility = View.VISIBLE
                            findViewById<TextView>(R.id.tv_back_money_progress).text = "退款成功"
                        }
                        "4" -> {
                            findViewById<QMUIRoundButton>(R.id.bt_apply_back_money).visibility = View.GONE
                            findViewById<TextView>(R.id.tv_back_money_progress).visibility = View.VISIBLE
                            findViewById<TextView>(R.id.tv_back_money_progress).text = "退款失败"
                        }
                    }
                    findViewById<QMUIRoundButton>(R.id.bt_left).visibility = View.GONE
                    //机构端发货
                    if (mHospitalId.isNotEmpty()) {
                        // Only the institution view can ship. This label routes the tap to the
                        // carrier list and then OrderSendDialog.
                        findViewById<QMUIRoundButton>(R.id.bt_right).visibility = View.VISIBLE
                        with(findViewById<QMUIRoundButton>(R.id.bt_right)) {
                            setButton(this, "去发货", "#ffffff", "#FF4DD4C5", "#FF4DD4C5")
                        }

                    } else {
                        findViewById<QMUIRoundButton>(R.id.bt_right).visibility = View.GONE
                    }
                    //联系医生可以一起显示 退款之后仍然显示
                    if ("1".equals(data.isRecipeContact, true)) {
                        findViewById<QMUIRoundButton>(R.id.bt_middle).visibility = View.VISIBLE
                        with(findViewById<QMUIRoundButton>(R.id.bt_middle)) {
                            setButton(this, "联系医生", "#777777", "#ffffff", "#777777")
                        }
                    } else if ("1".equals(data.isReportContact, true)) {
                        findViewById<QMUIRoundButton>(R.id.bt_middle).visibility = View.VISIBLE
                        with(findViewById<QMUIRoundButton>(R.id.bt_middle)) {
                            setButton(this, "联系健康管理师", "#777777", "#ffffff", "#777777")
                        }
                    } else {
                        findViewById<QMUIRoundButton>(R.id.bt_middle).visibility = View.GONE
                    }
                }
                "3" -> { //待收货
                    // Uses the same refund mapping as status "2".
                    when (data.refund) {
                        "0" -> {
                            findViewById<QMUIRoundButton>(R.id.bt_apply_back_money).visibility = View.VISIBLE
                            findViewById<TextView>(R.id.tv_back_money_progress).visibility = View.GONE
                        }
                        "1" -> {
                            findViewById<QMUIRoundButton>(R.id.bt_apply_back_money).visibility = View.GONE
                            findViewById<TextView>(R.id.tv_back_money_progress).visibility = View.VISIBLE
                            findViewById<TextView>(R.id.tv_back_money_progress).text = "退款中"
                        }
                        "2" -> {
                            findViewById<QMUIRoundButton>(R.id.bt_apply_back_money).visibility = View.GONE
                            findViewById<TextView>(R.id.tv_back_money_progress).visibility = View.VISIBLE
                            findViewById<TextView>(R.id.tv_back_money_progress).text = "退款中"
                        }
                        "3" -> {
                            findViewById<QMUIRoundButton>(R.id.bt_apply_back_money).visibility = View.GONE
                            findViewById<TextView>(R.id.tv_back_money_progress).visibility = View.VISIBLE
                            findViewById<TextView>(R.id.tv_back_money_progress).text = "退款成功"
                        }
                        "4" -> {
                            findViewById<QMUIRoundButton>(R.id.bt_apply_back_money).visibility = View.GONE
                            findViewById<TextView>(R.id.tv_back_money_progress).visibility = View.VISIBLE
                            findViewById<TextView>(R.id.tv_back_money_progress).text = "退款失败"
                        }
                    }
                    findViewById<QMUIRoundButton>(R.id.bt_left).visibility = View.GONE
                    //机构端看不到
                    if (mHospitalId.isNotEmpty()) {
                        // Only the user view may confirm receipt.
                        findViewById<QMUIRoundButton>(R.id.bt_right).visibility = View.GONE
                    } else {
                        findViewById<QMUIRoundButton>(R.id.bt_right).visibility = View.VISIBLE
                        with(findViewById<QMUIRoundButton>(R.id.bt_right)) {
                            setButton(this, "确认收货", "#ffffff", "#FF4DD4C5", "#FF4DD4C5")
                        }
                    }
                    //联系医生
                    if ("1".equals(data.isRecipeContact, true)) {
                        findViewById<QMUIRoundButton>(R.id.bt_middle).visibility = View.VISIBLE
                        with(findViewById<QMUIRoundButton>(R.id.bt_middle)) {
                            setButton(this, "联系医生", "#777777", "#ffffff", "#777777")
                        }
                    } else if ("1".equals(data.isReportContact, true)) {
                        findViewById<QMUIRoundButton>(R.id.bt_middle).visibility = View.VISIBLE
                        with(findViewById<QMUIRoundButton>(R.id.bt_middle)) {
                            setButton(this, "联系健康管理师", "#777777", "#ffffff", "#777777")
                        }
                    } else {
                        findViewById<QMUIRoundButton>(R.id.bt_middle).visibility = View.GONE
                    }
                }
                "4" -> {
                    // For status "4" only refund results "3" and "4" are shown; any other value
                    // keeps the refund views hidden from the reset above.
                    when (data.refund) {
                        "3" -> {
                            findViewById<QMUIRoundButton>(R.id.bt_apply_back_money).visibility = View.GONE
                            findViewById<TextView>(R.id.tv_back_money_progress).visibility = View.VISIBLE
                            findViewById<TextView>(R.id.tv_back_money_progress).text = "退款成功"
                        }
                        "4" -> {
                            findViewById<QMUIRoundButton>(R.id.bt_apply_back_money).visibility = View.GONE
                            findViewById<TextView>(R.id.tv_back_money_progress).visibility = View.VISIBLE
                            findViewById<TextView>(R.id.tv_back_money_progress).text = "退款失败"
                        }
                    }
                    //交易关闭没有评论按钮
                    findViewById<QMUIRoundButton>(R.id.bt_middle).visibility = View.GONE
                    findViewById<QMUIRoundButton>(R.id.bt_left).visibility = View.GONE
                    //机构端看不到
                    if (mHospitalId.isNotEmpty()) {
                        findViewById<QMUIRoundButton>(R.id.bt_right).visibility = View.GONE
                    } else {
                        findViewById<QMUIRoundButton>(R.id.bt_right).visibility = View.VISIBLE
                        with(findViewById<QMUIRoundButton>(R.id.bt_right)) {
                            setButton(this, "删除", "#777777", "#ffffff", "#777777")
                        }
                    }
                }
                "5" -> {//交易成功
                    //联系医生
                    if ("1".equals(data.isRecipeContact, true)) {
                        // In a completed order the contact action moves to the left button, so the
                        // middle button can hold delete.
                        findViewById<QMUIRoundButton>(R.id.bt_left).visibility = View.VISIBLE
                        with(findViewById<QMUIRoundButton>(R.id.bt_left)) {
                            setButton(this, "联系医生", "#777777", "#ffffff", "#777777")
                        }
                    } else if ("1".equals(data.isReportContact, true)) {
                        findViewById<QMUIRoundButton>(R.id.bt_left).visibility = View.VISIBLE
                        with(findViewById<QMUIRoundButton>(R.id.bt_left)) {
                            setButton(this, "联系健康管理师", "#777777", "#ffffff", "#777777")
                        }
                    } else {
                        findViewById<QMUIRoundButton>(R.id.bt_left).visibility = View.GONE
                    }

                    //机构端看不到
                    if (mHospitalId.isNotEmpty()) {
                        findViewById<QMUIRoundButton>(R.id.bt_middle).visibility = View.GONE
                        findViewById<QMUIRoundButton>(R.id.bt_right).visibility = View.GONE
                    } else {
                        findViewById<QMUIRoundButton>(R.id.bt_middle).visibility = View.VISIBLE
                        with(findViewById<QMUIRoundButton>(R.id.bt_middle)) {
                            setButton(this, "删除", "#777777", "#ffffff", "#777777")
                        }
                        //评论
                        data.goodsInfo?.let { list ->
                            if (list.isNotEmpty()) {
                                // Whether a review is offered depends on the first goods item
                                // only. An is_comment of "2" (ignoring case) shows the review
                                // button; a null list, an empty list or any other value hides it.
                                if ("2".equals(list[0]?.is_comment, true)) {
                                    findViewById<QMUIRoundButton>(R.id.bt_right).visibility = View.VISIBLE
                                    with(findViewById<QMUIRoundButton>(R.id.bt_right)) {
                                        setButton(this, "去评价", "#ffffff", "#FF539CFB", "#FF539CFB")
                                    }
                                } else {
                                    findViewById<QMUIRoundButton>(R.id.bt_right).visibility = View.GONE
                                }
                            } else {
                                findViewById<QMUIRoundButton>(R.id.bt_right).visibility = View.GONE
                            }
                        } ?: let {
                            findViewById<QMUIRoundButton>(R.id.bt_right).visibility = View.GONE
                        }
                    }
                }
                "6" ->
                {
                    // Cancelled orders offer only delete, and only in the user view.
                    findViewById<QMUIRoundButton>(R.id.bt_middle).visibility = View.GONE
                    findViewById<QMUIRoundButton>(R.id.bt_left).visibility = View.GONE
                    if (mHospitalId.isNotEmpty()) {//机构端看不到
                        findViewById<QMUIRoundButton>(R.id.bt_right).visibility = View.GONE
                    } else {
                        findViewById<QMUIRoundButton>(R.id.bt_right).visibility = View.VISIBLE
                        with(findViewById<QMUIRoundButton>(R.id.bt_right)) {
                            setButton(this, "删除", "#777777", "#ffffff", "#777777")
                        }
                    }
                }
            }
            // Hides the bottom bar when none of the three buttons is visible. A status outside "1"
            // to "6" changes no button, so their visibility from the layout or the previous render
            // decides this.
            if (findViewById<QMUIRoundButton>(R.id.bt_right).visibility == View.GONE
                && findViewById<QMUIRoundButton>(R.id.bt_middle).visibility == View.GONE
                && findViewById<QMUIRoundButton>(R.id.bt_left).visibility == View.GONE
            ) {
                findViewById<LinearLayout>(R.id.layout_bottom).visibility = View.GONE
            } else {
                findViewById<LinearLayout>(R.id.layout_bottom).visibility = View.VISIBLE
            }
            // Maps status codes to the label text; unknown codes get a fallback label.
            val status = when (data.status) {
                "1" -> "待付款 "
                "2" -> "待发货"
                "3" -> "待收货"
                "4" -> "交易关闭"
                "5" -> "交易成功"
                "6" -> "交易取消"
                else -> "不确定"
            }
            findViewById<TextView>(R.id.tv_state).text = status
            // This is a substring test on "1234". A single code from 1 to 4 passes, but so does a
            // longer piece such as "23", which then gets the fallback label through the else
            // branch below.
            if ("1234".contains(data.payClass)) {
                findViewById<Group>(R.id.group_03).visibility = View.VISIBLE
                val payType = when (data.payClass) {
                    "1" -> "微信"
                    "2" -> "支付宝"
                    "3" -> "银行卡"
                    "4" -> "余额"
                    else -> "不确定"
                }
                findViewById<TextView>(R.id.tv_pay_type).text = payType
            } else {
                findViewById<Group>(R.id.group_03).visibility = View.GONE
            }
            //仅 business_type 为 1 时显示申请退款
            if ("1" != data.business_type) {
                // Runs after the status switch, so for any business_type other than "1" it
                // overrides whatever refund views the switch showed.
                findViewById<QMUIRoundButton>(R.id.bt_apply_back_money).visibility = View.GONE
                findViewById<TextView>(R.id.tv_back_money_progress).visibility = View.GONE
            }
            //剂数
            if (data.type == "2" &&data.agents_num.toInt() > 0) {
                findViewById<TextView>(R.id.agentsNum).visibility = View.VISIBLE
                findViewById<TextView>(R.id.agentsNum).text = "x ${data.agents_num}剂"
            } else {
                findViewById<TextView>(R.id.agentsNum).visibility = View.GONE
            }
        }
    }

    //显示发货物流弹窗
    private fun showSend(it: List<QALabel>) {
        // The dialog returns the chosen carrier name and the entered code. These are posted as a
        // multipart form together with the order number; the sendData observer then shows a toast
        // and refetches.
        OrderSendDialog(this, it) { name, code ->
            showProgressDialog()
            val body = MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("order_sn", mSn)
                .addFormDataPart("company", name)
                .addFormDataPart("code", code)
            mViewModel.send(body.build())
        }
    }

    //待支付倒计时
    private fun setCountTimer() {
        // Any exception while building or starting the timer is only logged, which leaves the
        // remaining-time text empty.
        try {
            mDetail?.let {
                // d is in seconds, since it is multiplied by 1000 to get the timer's milliseconds.
                // With addTime 1000 and time 101000, d = 1000 + 259200 - 101000 = 159200, so the
                // timer runs for 159200000 ms. If d is zero or negative, no timer starts.
                val d = (it.addTime + 259200 - it.time)
                if (d > 0) {
                    // Ticks every 1000 ms and rewrites the remaining-time text through
                    // StringUtils.formatDateTime.
                    mTimer = object : CountDownTimer(d * 1000, 1000) {
                        override fun onTick(millisUntilFinished: Long) {
                            findViewById<TextView>(R.id.tv_remain_time).text =
                                String.format("剩余：%s", StringUtils.formatDateTime(millisUntilFinished))
                        }

                        // When the countdown ends it refetches the detail unless the activity is
                        // finishing, so the page picks up whatever status the server now reports.
                        override fun onFinish() {
                            if (isFinishing.not()) {
                                showProgressDialog()
                                mViewModel?.getDetail(mSn)
                            }
                        }
                    }.start()
                }
            }
        } catch (e: Exception) {
            Timber.e(e.message)
        }
    }

    /**
     * c1 is the text color, c2 the fill and c3 the stroke of width 2. Each hex string goes through
     * Color.parseColor, which accepts "#RRGGBB" and "#AARRGGBB", so "#4DD4C5" and "#FF4DD4C5" give
     * the same opaque color. The same color fills every slot of each state list, so the button
     * looks alike in every state that list covers.
     */
    private fun setButton(view: QMUIRoundButton, name: String, c1: String, c2: String, c3: String) {
        // The cast requires the button's background to be a QMUIRoundButtonDrawable; any other
        // background throws ClassCastException.
        val drawable = view.background as QMUIRoundButtonDrawable
        // The label set here is also the key that handleClick dispatches on.
        view.setText(name)
        view.setTextColor(Color.parseColor(c1))
        drawable.setBgData(BitmapUtils.createColorStateList(Color.parseColor(c2), Color.parseColor(c2), Color.parseColor(c2), Color.parseColor(c2)))
        drawable.setStrokeData(
            2, BitmapUtils.createColorStateList(Color.parseColor(c3), Color.parseColor(c3), Color.parseColor(c3), Color.parseColor(c3))
        )
        view.background = drawable
    }

    //根据title 区分逻辑
    private fun handleClick(v: String) {
        // Cancel, confirm receipt and delete each ask for confirmation first. Only the "确定" action
        // calls the request method, and the result arrives through the matching observer in
        // startObserve.
        when (v) {
            "取消订单" -> {
                QMUIDialog.MessageDialogBuilder(this).setMessage("您确认要取消该订单吗？").setTitle("提示")
                    .addAction("点错了") { dialog, _ -> dialog.dismiss() }
                    .addAction(0, "确定", 2) { dialog, _ ->
                        cancel()
                        dialog.dismiss()
                    }
                    .create(currentDialogStyle).show()
            }
            "确认收货" -> {
                QMUIDialog.MessageDialogBuilder(this).setMessage("您确认要收货吗？").setTitle("提示")
                    .addAction("点错了") { dialog, _ -> dialog.dismiss() }
                    .addAction(0, "确定", 2) { dialog, _ ->
                        confirm()
                        dialog.dismiss()
                    }
                    .create(currentDialogStyle).show()
            }
            "删除" -> {
                QMUIDialog.MessageDialogBuilder(this).setMessage("您确认要删除该订单吗？").setTitle("提示")
                    .addAction("点错了") { dialog, _ -> dialog.dismiss() }
                    .addAction(0, "确定", 2) { dialog, _ ->
                        delete()
                        dialog.dismiss()
                    }
                    .create(currentDialogStyle).show()
            }
            "去支付" -> {
                // Pay passes the order number and business type to PayActivity. The outcome comes
                // back as a PayResultEvent, which onPayEvent handles.
                mDetail?.let {
                    val params = PayParams(it.orderSn, it.business_type)
                    params.payType = 1
                    val intent = Intent(this, PayActivity::class.java)
                    intent.putExtra("param", params)
                    startActivity(intent)
                }
            }
            "联系健康管理师", "联系医生" -> {
            }
            "去发货" -> {
                // The carrier list is requested only while deliveryData holds no value or an empty
                // list; the deliveryData observer then opens the dialog. Once a list is cached,
                // later taps open the dialog straight from it.
                val value = mViewModel.deliveryData.value
                if (value.isNullOrEmpty()) {
                    showProgressDialog()
                    mViewModel.institutionDelivery() //请求快递
                } else {
                    showSend(value)
                }
            }
            "去评价" -> {
                // The review screen gets the order number under the "param" key.
                val intent = Intent(this, CommentShopActivity::class.java)
                intent.putExtra("param", mSn)
                startActivity(intent)
            }
        }
    }

    override fun onDestroy() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
        super.onDestroy()
        // Cancelling the timer stops any later tick or onFinish refetch from running against the
        // destroyed activity.
        mTimer?.let {
            it.cancel()
            mTimer = null
        }
    }

    //刷新订单详情
    @Subscribe
    fun onRefresh(event: OrderDetailRefreshEvent) {
        // Called both as an EventBus subscriber and directly by the cancel, confirm and send
        // observers. Cancelling first means the status "1" branch of handleUI starts a fresh
        // countdown instead of a second one.
        mTimer?.let {
            it.cancel()
            mTimer = null
        }
        showProgressDialog()
        mViewModel?.getDetail(mSn)
    }

    //支付结果
    @Subscribe
    fun onPayEvent(event: PayResultEvent) {
        // Does the same refetch as onRefresh, triggered by the payment result, so an order paid in
        // PayActivity shows its new status here.
        mTimer?.let {
            it.cancel()
            mTimer = null
        }
        showProgressDialog()
        mViewModel?.getDetail(mSn)
    }

    /**
     * Each of these three methods shows progress and starts its view-model request; the matching
     * observer dismisses the progress dialog.
     */
    private fun cancel() {
        showProgressDialog()
        mViewModel?.cancel(mSn)
    }

    private fun confirm() {
        showProgressDialog()
        mViewModel?.confirm(mSn)
    }

    private fun delete() {
        showProgressDialog()
        mViewModel?.delete(mSn)
    }

    /**
     * Tells BaseVMActivity which view model class to supply, which is used as mViewModel
     * throughout this screen.
     */
    override fun providerVMClass(): Class<OrderDetailViewModel> {
        return OrderDetailViewModel::class.java
    }
}
