/*
 * Shows the detail page for one medical beauty order, whose id arrives in the launch bundle. Each
 * time the page resumes it asks BeautyOrderViewModel for the order, and the orderDetail observer
 * fills the views through handleUI. Once the fields are set, handleUI calls
 * initStateLayoutVisible, which hides every optional section and then shows those that the status,
 * state and refund codes allow. The loaded order is kept in mDetail, and every click handler reads
 * it, so taps that need order data do nothing until the first load has arrived. Cancel, pay-result
 * events and returning to the page all reload the order, while delete closes it.
 */
package com.milavel.medicine.ui.medicalbeauty.activity

import android.Manifest
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.makeramen.roundedimageview.RoundedImageView
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.milavel.base.bean.PayResultEvent
import com.milavel.base.utils.GlideUtitls
import com.milavel.base.utils.QrCodeUtils
import com.milavel.base.utils.SimpleToast
import com.milavel.base.utils.StringUtils
import com.milavel.base.utils.TDevice
import com.milavel.medicine.R
import com.milavel.medicine.config.BaseVMActivity
import com.milavel.medicine.ui.greenpass.dialog.PayResultDialog
import com.milavel.medicine.ui.medicalbeauty.bean.BeautyOrderDetail
import com.milavel.medicine.ui.medicalbeauty.viewmodel.BeautyOrderViewModel
import com.milavel.medicine.view.PriceTextView

import org.greenrobot.eventbus.Subscribe

import pub.devrel.easypermissions.AfterPermissionGranted
import pub.devrel.easypermissions.EasyPermissions

class BeautyOrderDetailActivity : BaseVMActivity<BeautyOrderViewModel>(), View.OnClickListener,
    EasyPermissions.PermissionCallbacks {

    /**
     * Order id taken from the "param" bundle entry; every detail request, including the reloads
     * after cancelling and after a pay result, uses this value.
     */
    var orderId: String = ""

    override fun onPermissionsDenied(requestCode: Int, perms: MutableList<String>) {
        SimpleToast.show("打电话给商户需要获取拨打电话的权限，请允许权限")
    }

    override fun onPermissionsGranted(requestCode: Int, perms: MutableList<String>) {}

    /**
     * Request code 1 here must match the code passed to requestPermissions below; otherwise the
     * call would not resume after the user grants permission.
     */
    @AfterPermissionGranted(1)
    private fun checkPermission() {
        val perms = arrayOf(Manifest.permission.CALL_PHONE)
        if (EasyPermissions.hasPermissions(this, *perms)) {
            // The only caller checks mDetail for null first, so the merchant phone number comes
            // from an order that has already loaded.
            TDevice.call(mDetail?.ms_phone, this)
        } else {
            EasyPermissions.requestPermissions(
                this,
                "打电话给商户需要获取拨打电话的权限，请允许权限", 1, *perms
            )
        }
    }

    /**
     * Most recent order passed to handleUI; it is null until the first response arrives, which is
     * why the click handlers use safe calls or null checks.
     */
    var mDetail: BeautyOrderDetail? = null

    override fun initBundle(bundle: Bundle?): Boolean {
        // A missing bundle or a missing "param" entry both give an empty id, and false is then
        // returned to the base class without calling super.
        orderId = bundle?.getString("param") ?: ""
        if (orderId.isEmpty())
            return false
        return super.initBundle(bundle)
    }

    override fun initWidget() {
        super.initWidget()
        val mTitleBarLayout = findViewById<QMUITopBarLayout>(R.id.topBar)
        mTitleBarLayout.setTitle("订单详情")
        mTitleBarLayout.addLeftBackImageButton().setOnClickListener { finish() }

        // The couponCode text view both shows the code and acts as the button that copies it.
        findViewById<TextView>(R.id.couponCode).setOnClickListener(this)
        findViewById<TextView>(R.id.requestRefund).setOnClickListener(this)
        findViewById<TextView>(R.id.copyOrderSn).setOnClickListener(this)
        findViewById<ImageView>(R.id.callPhoneIv).setOnClickListener(this)
        findViewById<TextView>(R.id.copyAdsTv).setOnClickListener(this)
        findViewById<TextView>(R.id.cancelOrder).setOnClickListener(this)
        findViewById<TextView>(R.id.deleteOrder).setOnClickListener(this)
        findViewById<TextView>(R.id.continuePay).setOnClickListener(this)
        findViewById<TextView>(R.id.goComment).setOnClickListener(this)
        findViewById<ConstraintLayout>(R.id.serviceLayout).setOnClickListener(this)
    }

    override fun onResume() {
        super.onResume()
        // The progress dialog opened here is dismissed by the orderDetail observer, so every
        // reload follows the same show-then-dismiss cycle.
        showProgressDialog()
        // Loading in onResume instead of once at creation means the page refreshes whenever the
        // user returns from the pay, refund or comment screens.
        mViewModel.getOrderDetail(orderId)
    }

    override fun startObserve() {
        super.startObserve()
        mViewModel.run {
            // Dismisses the dialog before handleUI, so a null result still closes the dialog, even
            // though handleUI then changes nothing.
            orderDetail.observe(this@BeautyOrderDetailActivity) {
                dismissProgressDialog()
                handleUI(it)
            }
            // After a successful cancel the page reloads instead of editing views directly, so the
            // status-driven layout is rebuilt from server data.
            orderCancelResp.observe(this@BeautyOrderDetailActivity) {
                SimpleToast.show("取消成功！")
                mViewModel.getOrderDetail(orderId)
            }
            // A deleted order has nothing left to show, so the page closes rather than reloading.
            orderDeleteResp.observe(this@BeautyOrderDetailActivity) {
                SimpleToast.show("删除成功！")
                finish()
            }
        }
    }

    override fun onClick(v: View?) {
        // Each branch looks the view up again and compares it with the clicked view, which works
        // because findViewById returns the same view instance on every call.
        when (v) {
            findViewById<ConstraintLayout>(R.id.serviceLayout) -> {
                val itent =
                    Intent(this@BeautyOrderDetailActivity, ServiceShopDetailActivity::class.java)
                // This screen receives only the item id, under the key "itemId", while the other
                // screens opened here take their data under "param".
                itent.putExtra("itemId", mDetail?.item_id)
                startActivity(itent)
            }
            findViewById<TextView>(R.id.couponCode) -> TDevice.copyTextToBoard(
                this@BeautyOrderDetailActivity,
                mDetail?.coupon_code
            )
            findViewById<TextView>(R.id.requestRefund) -> {
                val itent =
                    Intent(this@BeautyOrderDetailActivity, BeautyOrderRefundActivity::class.java)
                // The whole order object is handed on, so the putExtra overload chosen requires
                // BeautyOrderDetail to be Parcelable or Serializable.
                itent.putExtra("param", mDetail)
                startActivity(itent)
            }
            findViewById<TextView>(R.id.copyOrderSn) -> TDevice.copyTextToBoard(
                this@BeautyOrderDetailActivity,
                mDetail?.order_num
            )
            findViewById<ImageView>(R.id.callPhoneIv) -> {
                if (mDetail != null) {
                    checkPermission()
                }
            }
            findViewById<TextView>(R.id.copyAdsTv) -> TDevice.copyTextToBoard(
                this@BeautyOrderDetailActivity,
                mDetail?.hospital_address
            )
            findViewById<TextView>(R.id.cancelOrder) -> {
                mDetail?.let {
                    showProgressDialog()
                    mViewModel.cancelOrder(it.id)
                }
            }
            findViewById<TextView>(R.id.deleteOrder) -> {
                mDetail?.let {
                    showProgressDialog()
                    mViewModel.deleteOrder(it.id)
                }
            }
            findViewById<TextView>(R.id.continuePay) -> {
                mDetail?.let {
                    // Only the order id and the order number reach the pay screen, and the result
                    // comes back through onPayResultEvent.
                    val param = MBPayActivity.PayParams(it.id, it.order_num)
                    val intent = Intent(this@BeautyOrderDetailActivity, MBPayActivity::class.java)
                    intent.putExtra("param", param)
                    startActivity(intent)
                }
            }
            findViewById<TextView>(R.id.goComment) -> {
                mDetail?.let {
                    val intent =
                        Intent(this@BeautyOrderDetailActivity, BeautyOrderCommentActivity::class.java)
                    // The comment screen receives the paid amount as its order price, matching the
                    // value shown in the pay fields of handleUI.
                    val param = BeautyOrderCommentActivity.OrderCommentParam(
                        itemId = it.item_id,
                        itemName = it.item_name,
                        itemPic = it.item_pic,
                        orderPrice = it.pay_amount,
                        orderNum = it.order_num
                    )
                    intent.putExtra("param", param)
                    startActivity(intent)
                }
            }
        }
    }

    private fun handleUI(orderDetail: BeautyOrderDetail?) {
        // A null order leaves both the views and mDetail unchanged.
        orderDetail?.run {
            // mDetail is assigned first, because initStateLayoutVisible at the end of this block
            // reads it instead of receiving the order as a parameter.
            mDetail = this
            GlideUtitls.loadPhoto(
                this@BeautyOrderDetailActivity,
                findViewById<RoundedImageView>(R.id.shopImg),
                StringUtils.getPhoto(item_pic),
                false
            )
            findViewById<TextView>(R.id.shopName).text = item_name
            // The type code toggles two labels: "1" shows only anyTime, "2" shows only expired,
            // "3" shows both, and any other value hides both.
            when (type) {
                "1" -> {
                    findViewById<TextView>(R.id.anyTime).visibility =
                        View.VISIBLE
                    findViewById<TextView>(R.id.expired).visibility =
                        View.GONE
                }
                "2" -> {
                    findViewById<TextView>(R.id.anyTime).visibility =
                        View.GONE
                    findViewById<TextView>(R.id.expired).visibility =
                        View.VISIBLE
                }
                "3" -> {
                    findViewById<TextView>(R.id.anyTime).visibility =
                        View.VISIBLE
                    findViewById<TextView>(R.id.expired).visibility =
                        View.VISIBLE
                }
                else -> {
                    findViewById<TextView>(R.id.anyTime).visibility =
                        View.GONE
                    findViewById<TextView>(R.id.expired).visibility =
                        View.GONE
                }
            }
            findViewById<TextView>(R.id.doctorName).text = m_name
            //优惠卷
            if (coupon_code.isNotEmpty()) {
                // A non-empty coupon code is shown as text and also encoded into a QR image, with
                // 200 passed as the size.
                findViewById<TextView>(R.id.couponCode).text = coupon_code
                findViewById<RoundedImageView>(R.id.couponCodeQrCodeIv).setImageBitmap(
                    QrCodeUtils.createQRCode(
                        coupon_code,
                        200
                    )
                )
            } else {
                // With no coupon code, the placeholder text is both displayed and encoded in the
                // QR image, so the image view never keeps a stale bitmap.
                findViewById<TextView>(R.id.couponCode).text = "暂无券码"
                findViewById<RoundedImageView>(R.id.couponCodeQrCodeIv).setImageBitmap(
                    QrCodeUtils.createQRCode(
                        "暂无券码",
                        200
                    )
                )
            }
            // The end time is formatted by StringUtils.getDateToString_2 and placed after a fixed
            // validity prefix.
            findViewById<TextView>(R.id.couponCodeDateTime).text = String.format(
                "有效期至 - %s",
                StringUtils.getDateToString_2(end_time)
            )
            //实付款
            findViewById<PriceTextView>(R.id.orderPrice).setText(pay_amount)
            // Both price views show pay_amount; initStateLayoutVisible decides whether
            // realPayPrice is visible.
            findViewById<PriceTextView>(R.id.realPayPrice).setText(pay_amount)
            //订单信息
            findViewById<TextView>(R.id.orderSn).text = order_num
            // Creation, payment and verification times all pass through stampToDate3; whether
            // paymentTime and verifyTime can be seen depends on the status rules below.
            findViewById<TextView>(R.id.createTime).text = StringUtils.stampToDate3(add_time)
            findViewById<TextView>(R.id.paymentTime).text = StringUtils.stampToDate3(pay_time)
            findViewById<TextView>(R.id.verifyTime).text =
                StringUtils.stampToDate3(scan_code_time)
            //门店信息
            GlideUtitls.loadPhoto(
                this@BeautyOrderDetailActivity,
                findViewById<RoundedImageView>(R.id.hospImg),
                StringUtils.getPhoto(door_photos),
                false
            )
            // Shop name and address are filled in here, but hospitalInfoLayout stays hidden unless
            // the status rules reveal it.
            findViewById<TextView>(R.id.hospName).text = mr_shop
            findViewById<TextView>(R.id.hospAds).text = hospital_address
            //退款相关
            when (refund) {
                "1" -> {
                    // Refund codes "1" and "2" show the same in-progress text, and both clear any
                    // icon left over from an earlier render.
                    findViewById<TextView>(R.id.orderRefundStateTv).text = "退款中"
                    findViewById<TextView>(R.id.orderRefundStateTv)
                        .setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
                }
                "2" -> {
                    findViewById<TextView>(R.id.orderRefundStateTv).text = "退款中"
                    findViewById<TextView>(R.id.orderRefundStateTv)
                        .setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
                }
                "3" -> {
                    findViewById<TextView>(R.id.orderRefundStateTv).text = "退款成功"
                    // Only refund code "3" puts the success icon at the start of the label; the
                    // other codes set all four drawables to null.
                    findViewById<TextView>(R.id.orderRefundStateTv).setCompoundDrawablesWithIntrinsicBounds(
                        resources.getDrawable(R.mipmap.ic_success_state),
                        null,
                        null,
                        null
                    )
                }
                "4" -> {
                    findViewById<TextView>(R.id.orderRefundStateTv).text = "商家拒绝退款"
                    findViewById<TextView>(R.id.orderRefundStateTv)
                        .setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
                }
                "5" -> {
                    findViewById<TextView>(R.id.orderRefundStateTv).text = "退款请求已关闭"
                    findViewById<TextView>(R.id.orderRefundStateTv)
                        .setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
                }
            }
            // The refund amount and times are always written, even when orderRefundLayout will be
            // hidden.
            findViewById<PriceTextView>(R.id.refundPrice).setText(refund_money)
            findViewById<TextView>(R.id.refundTime).text =
                StringUtils.stampToDate3(application_time)
            findViewById<TextView>(R.id.refundSuccessTime).text = StringUtils.stampToDate3(refund_time)
            // Must run last, after mDetail has been assigned, because it decides visibility only
            // from mDetail.
            initStateLayoutVisible()
        }
    }

    /**
     * Runs after every load and first hides every optional element, then shows only those allowed
     * by the refund, status, state and is_comment codes.
     */
    private fun initStateLayoutVisible() {
        //status 订单状态 0未付款 1待核销 2 交易完结 3 已取消 4系统关闭  5过期 6部分核销
        //state 当 status = 1时 时    0 优惠钜未使用 1.优惠劵已使用未过期 2 已使用已过期 3 未使用已过
        //refund  退款状态 0 未退款 1 申请退款 2 平台审核通过 3 退款成功 4 拒绝退款 5 关闭退款
        //cancelOrder  deleteOrder 二选一
        findViewById<TextView>(R.id.cancelOrder).visibility = View.GONE
        // Hiding everything first is required because the page is refilled on each reload; without
        // it, buttons shown for an earlier status would stay visible.
        findViewById<TextView>(R.id.deleteOrder).visibility = View.GONE
        findViewById<TextView>(R.id.continuePay).visibility = View.GONE
        findViewById<TextView>(R.id.goComment).visibility = View.GONE
        findViewById<ConstraintLayout>(R.id.orderRefundLayout).visibility = View.GONE
        findViewById<LinearLayout>(R.id.couponLayout).visibility =
            View.GONE
        // Alpha is reset to full here because the status "5" and "6" branch dims this layout, and
        // a later reload in another status must undo that.
        findViewById<LinearLayout>(R.id.couponCodeLayout).alpha = 1f
        findViewById<ConstraintLayout>(R.id.hospitalInfoLayout).visibility = View.GONE
        findViewById<TextView>(R.id.requestRefund).visibility = View.GONE
        //实付款
        findViewById<TextView>(R.id.label03).visibility = View.GONE
        findViewById<PriceTextView>(R.id.realPayPrice).visibility = View.GONE
        //订单信息
        findViewById<TextView>(R.id.label07).visibility = View.GONE
        findViewById<TextView>(R.id.paymentTime).visibility = View.GONE
        findViewById<TextView>(R.id.label08).visibility = View.GONE
        findViewById<TextView>(R.id.verifyTime).visibility = View.GONE
        //退款信息
        findViewById<TextView>(R.id.label12).visibility = View.GONE
        findViewById<TextView>(R.id.refundSuccessTime).visibility = View.GONE
        // If mDetail is null, every element stays in the hidden defaults set above.
        mDetail?.let {
            // Normal-order rules apply only with no refund and a status other than "4"; for
            // example, refund "0" with status "4" goes to the refund branch, as does any refund
            // value other than "0".
            if ((it.refund == "0" && it.status != "4")) {
                when (it.status) {
                    "0" -> {
                        // An unpaid order (status "0") offers only cancel and continue-pay.
                        findViewById<TextView>(R.id.cancelOrder).visibility = View.VISIBLE
                        findViewById<TextView>(R.id.continuePay).visibility = View.VISIBLE
                    }
                    "1" -> {
                        // Status "1" shows the coupon, the paid amount, the payment time and the
                        // shop information, but not the verification time.
                        findViewById<LinearLayout>(R.id.couponLayout).visibility = View.VISIBLE
                        findViewById<TextView>(R.id.label03).visibility = View.VISIBLE
                        findViewById<PriceTextView>(R.id.realPayPrice).visibility = View.VISIBLE
                        // The refund check repeats the outer guard, so inside this branch only
                        // state decides: state 0 or 3 offers a refund, while state 1 and 2 do not.
                        if (it.refund == "0" && (it.state == "0" || it.state == "3")) {
                            findViewById<TextView>(R.id.requestRefund).visibility = View.VISIBLE
                        }
                        findViewById<TextView>(R.id.label07).visibility = View.VISIBLE
                        findViewById<TextView>(R.id.paymentTime).visibility = View.VISIBLE
                        findViewById<ConstraintLayout>(R.id.hospitalInfoLayout).visibility =
                            View.VISIBLE
                    }
                    "5", "6" -> {
                        findViewById<LinearLayout>(R.id.couponLayout).visibility = View.VISIBLE
                        // Statuses "5" and "6" keep the coupon visible but dim it to 30 percent
                        // opacity, and they also show the verification time.
                        findViewById<LinearLayout>(R.id.couponCodeLayout).alpha = 0.3f
                        findViewById<TextView>(R.id.label03).visibility = View.VISIBLE
                        findViewById<PriceTextView>(R.id.realPayPrice).visibility = View.VISIBLE
                        findViewById<TextView>(R.id.label07).visibility = View.VISIBLE
                        findViewById<TextView>(R.id.paymentTime).visibility = View.VISIBLE
                        findViewById<TextView>(R.id.label08).visibility = View.VISIBLE
                        findViewById<TextView>(R.id.verifyTime).visibility = View.VISIBLE
                        findViewById<ConstraintLayout>(R.id.hospitalInfoLayout).visibility =
                            View.VISIBLE
                        // The comment button appears only when is_comment equals "1".
                        if (it.is_comment == "1") {
                            findViewById<TextView>(R.id.goComment).visibility = View.VISIBLE
                        }
                    }
                    "2" -> findViewById<TextView>(R.id.deleteOrder).visibility = View.VISIBLE
                    "3" -> findViewById<TextView>(R.id.deleteOrder).visibility = View.VISIBLE
                    else -> findViewById<TextView>(R.id.deleteOrder).visibility = View.VISIBLE
                }
            } else {
                // Refund branch: it shows the refund section, the paid amount, the payment time
                // and the shop information, but never the action buttons.
                findViewById<ConstraintLayout>(R.id.orderRefundLayout).visibility = View.VISIBLE
                findViewById<TextView>(R.id.label03).visibility = View.VISIBLE
                findViewById<PriceTextView>(R.id.realPayPrice).visibility = View.VISIBLE
                findViewById<TextView>(R.id.label07).visibility = View.VISIBLE
                findViewById<TextView>(R.id.paymentTime).visibility = View.VISIBLE
                findViewById<ConstraintLayout>(R.id.hospitalInfoLayout).visibility = View.VISIBLE
                // Only refund code "4" brings the coupon section back in this branch.
                if(it.refund == "4"){
                    findViewById<LinearLayout>(R.id.couponLayout).visibility = View.VISIBLE
                }
                // The success-time row appears for refund "3" and also for status "4"; for
                // example, status "4" with refund "0" shows it even though the label text is not
                // set for that refund value.
                if(it.refund == "3" || it.status == "4"){
                    findViewById<TextView>(R.id.label12).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.refundSuccessTime).visibility = View.VISIBLE
                }
            }
        }
    }

    @Subscribe
    fun onPayResultEvent(event: PayResultEvent) {
        // The callback passed to the dialog reloads the order under the progress dialog, so the
        // status shown matches the outcome of the payment.
        PayResultDialog(this, event.result) {
            showProgressDialog()
            mViewModel.getOrderDetail(orderId)
        }.show()
    }

    /**
     * The layout returned here must contain every view id this class looks up, or findViewById
     * will return null and the non-null calls will throw.
     */
    override fun getContentView(): Int {
        return R.layout.activity_beauty_order_detail_layout
    }

    /**
     * Tells the base class which view model to create as mViewModel, which startObserve and the
     * click handlers then use.
     */
    override fun providerVMClass(): Class<BeautyOrderViewModel>? {
        return BeautyOrderViewModel::class.java
    }

}
