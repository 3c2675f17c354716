/*
 * Shows an order confirmation screen for the ServiceDetail passed in the launching bundle, lets
 * the user pick a doctor or keep the in-store default, and submits the order with a checked phone
 * number. initBundle must find the detail before initData fills the views from mDetail.
 * commitOrder asks the view model to create the order, and the orderConfigResp observer then opens
 * MBPayActivity with the new order's id and number. The doctor choice lives in
 * currentSelectDoctorId, which the dialog updates and commitOrder sends.
 */
package com.milavel.medicine.ui.medicalbeauty.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.milavel.base.bean.PayResultEvent
import com.milavel.base.utils.GlideUtitls
import com.milavel.base.utils.SimpleToast
import com.milavel.base.utils.StringUtils
import com.milavel.medicine.R
import com.milavel.medicine.config.BaseVMActivity
import com.milavel.medicine.ui.greenpass.dialog.PayResultDialog
import com.milavel.medicine.ui.medicalbeauty.bean.ServiceDetail
import com.milavel.medicine.ui.medicalbeauty.viewmodel.BeautyOrderViewModel
import com.milavel.medicine.util.PatternUtil
import com.milavel.medicine.view.PriceTextView
import org.greenrobot.eventbus.Subscribe

class ServiceShopOrderConfigActivity : BaseVMActivity<BeautyOrderViewModel>(), View.OnClickListener {

    private var mDetail: ServiceDetail? = null

    /**
     * Index 0 is the in-store placeholder, and doctor names follow in the order of
     * selectDoctorData, so a dialog index above 0 maps to selectDoctorData at that index minus
     * one.
     */
    var selectDoctorList: MutableList<String> = mutableListOf("到店选择")
    var selectDoctorData: List<ServiceDetail.Doctor>? = null
    var selectDoctorDialog: QMUIDialog.CheckableDialogBuilder? = null
    /**
     * "0" stands for no chosen doctor and is what gets sent if the dialog is never opened or its
     * first item is picked.
     */
    var currentSelectDoctorId: String = "0"

    var orderId: String = ""

    override fun initBundle(bundle: Bundle?): Boolean {
        // A missing or null "param" entry makes this return false without calling the base
        // implementation.
        mDetail = bundle?.getSerializable("param") as ServiceDetail?
        if (mDetail == null) {
            return false
        }
        return super.initBundle(bundle)
    }

    override fun getContentView(): Int {
        return R.layout.activity_beauty_order_config_layout
    }

    override fun providerVMClass(): Class<BeautyOrderViewModel>? {
        return BeautyOrderViewModel::class.java
    }

    override fun initWidget() {
        super.initWidget()
        val topbar = findViewById<QMUITopBarLayout>(R.id.topbar)
        topbar.setTitle("订单确认")
        topbar.addLeftBackImageButton().setOnClickListener {
            finish()
        }
        findViewById<TextView>(R.id.doctorSelectTv).setOnClickListener(this)
        findViewById<TextView>(R.id.nowPayTv).setOnClickListener(this)
    }

    override fun initData() {
        super.initData()
        mDetail?.let {
            selectDoctorData = it.doctor_list
            selectDoctorData?.apply {
                // For example, two doctors A and B give a three-item list: the placeholder, then
                // A, then B.
                selectDoctorList.addAll(selectDoctorData!!.map { doctor ->
                    doctor.username
                })
            }


            GlideUtitls.loadPhoto(
                this,
                findViewById(R.id.shopImg),
                StringUtils.getPhoto(it.pic),
                true
            )
            findViewById<TextView>(R.id.shopName).setText(it.name)
            // For example, effective_time 30 and remarks "x" give "有效期30天 | x".
            findViewById<TextView>(R.id.remarkTv).setText(
                String.format(
                    "有效期%s天 | %s",
                    it.effective_time,
                    it.remarks
                )
            )
            //保障
            findViewById<ConstraintLayout>(R.id.safeguardLayout).visibility = View.VISIBLE
            //按售后类型显示保障标签，其他类型隐藏整块
            when (it.after_sales) {
                "1" -> {
                    findViewById<TextView>(R.id.anyTime).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.expired).visibility = View.GONE
                }
                "2" -> {
                    findViewById<TextView>(R.id.anyTime).visibility = View.GONE
                    findViewById<TextView>(R.id.expired).visibility = View.VISIBLE
                }
                "3" -> {
                    findViewById<TextView>(R.id.anyTime).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.expired).visibility = View.VISIBLE
                }
                else -> {
                    findViewById<ConstraintLayout>(R.id.safeguardLayout).visibility = View.GONE
                }
            }

            // The same front_money fills both price views and is later sent as the order amount.
            findViewById<PriceTextView>(R.id.orderPrice).setText(it.front_money)
            findViewById<TextView>(R.id.orderPriceBtm).setText(it.front_money)

        }
    }

    override fun startObserve() {
        super.startObserve()
        // Runs once the view model posts a created order: it closes the progress dialog opened in
        // commitOrder, then hands id and order_num to the pay screen and closes this one.
        mViewModel.orderConfigResp.observe(this) {
            dismissProgressDialog()
            orderId = it.id
            val params = MBPayActivity.PayParams(it.id, it.order_num)
            val intent = Intent(this, MBPayActivity::class.java)
            intent.putExtra("param", params)
            startActivity(intent)
            finish()
        }
    }

    override fun onClick(v: View?) {
        // Compares against fresh lookups of the two clickable views, and any other view is
        // ignored.
        if (v == findViewById<TextView>(R.id.doctorSelectTv)) {
            showSelectDoctorDialog()
        } else if (v == findViewById<TextView>(R.id.nowPayTv)) {
            commitOrder()
        }
    }

    private fun commitOrder() {
        val phoneNum = findViewById<EditText>(R.id.phoneEdt).text.toString()
        // The empty check comes first so a blank field gets its own message before the format
        // check runs.
        if (phoneNum.isEmpty()) {
            SimpleToast.show("请输入您的手机号码")
            return
        }
        if (!PatternUtil().isTelPhoneNumber(phoneNum)) {
            SimpleToast.show("请输入正确的手机号码")
            return
        }
        // With no detail nothing is sent and no progress dialog appears.
        mDetail?.let {
            showProgressDialog()
            mViewModel.configOrder(
                it.id,
                phoneNum,
                it.front_money,
                currentSelectDoctorId,
                it.after_sales
            )
        }
    }

    private fun showSelectDoctorDialog() {
        // The dialog is built once and then reused; its checked index is set only here, from the
        // label's current text, and indexOf gives -1 if that text is not in the list.
        if (selectDoctorDialog == null) {
            selectDoctorDialog =
                QMUIDialog.CheckableDialogBuilder(this)
                    .addItems(selectDoctorList.toTypedArray()) { dialog, which ->
                        dialog.dismiss()
                        findViewById<TextView>(R.id.doctorSelectTv).text =
                            selectDoctorList[which]
                        // For example, picking index 2 takes selectDoctorData[1].id, and index 0,
                        // null data or a null id all give "0".
                        currentSelectDoctorId = if (which == 0) "0"
                        else selectDoctorData?.get(which - 1)?.id ?: "0"

                    }
            selectDoctorDialog?.setCheckedIndex(
                selectDoctorList.indexOf(
                    findViewById<TextView>(
                        R.id.doctorSelectTv
                    ).text
                )
            )
        }
        selectDoctorDialog?.show()
    }

    @Subscribe
    fun onPayResultEvent(event: PayResultEvent) {
        // Shows the result carried by the event, and the callback passed in closes this screen.
        PayResultDialog(this, event.result) {
            finish()
        }.show()
    }
}
