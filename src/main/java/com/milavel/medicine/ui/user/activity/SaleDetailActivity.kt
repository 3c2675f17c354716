/*
 * Shows one after-sale record, identified by the number passed in the "param" extra, and offers a
 * complaint entry for it. initData asks the view model for the record. The detailData observer
 * fills the screen through handleUI and stores the record in mDetail. The complaint button reads
 * mDetail, posts its goods summary as a sticky AftersaleInfo, and opens ComplainSaleActivity with
 * the same number. A SaleDetailRefreshEvent runs the same load again, and each new emission
 * redraws the screen.
 */
package com.milavel.medicine.ui.user.activity

import com.milavel.base.utils.setBackgroundDividerEnabled
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton
import com.milavel.base.bean.ImgBean
import com.milavel.base.view.PicturesLayout
import com.milavel.medicine.R
import com.milavel.medicine.config.BaseVMActivity
import com.milavel.medicine.ui.user.bean.AftersaleInfo
import com.milavel.medicine.ui.user.bean.SaleDetail
import com.milavel.medicine.ui.user.bean.SaleDetailRefreshEvent
import com.milavel.medicine.ui.user.viewmodel.SaleDetailViewModel
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class SaleDetailActivity : BaseVMActivity<SaleDetailViewModel>() {
    /**
     * After-sale number taken from the bundle. It is used for the detail request and passed on
     * unchanged to the complaint screen.
     */
    private var mNumber = ""
    /**
     * Last record drawn by handleUI. It stays null until the first response arrives, so the
     * complaint button does nothing before then.
     */
    private var mDetail: SaleDetail? = null
    override fun getContentView(): Int = R.layout.activity_sale_detail

    override fun initBundle(bundle: Bundle?): Boolean {
        // A missing extra falls back to an empty value, which is rejected below by returning false
        // without calling the base implementation.
        mNumber = bundle?.getString("param") ?: ""
        if (mNumber.isEmpty()) {
            com.milavel.base.utils.SimpleToast.show("缺少参数")
            return false
        }
        return super.initBundle(bundle)
    }

    override fun providerVMClass(): Class<SaleDetailViewModel> = SaleDetailViewModel::class.java

    override fun initWidget() {
        super.initWidget()
        val topbar: QMUITopBarLayout? = findViewById(R.id.topbar)
        topbar?.let {
            it.setTitle("售后详情")
            it.setBackgroundDividerEnabled(false)
            it.addLeftBackImageButton().setOnClickListener {
                finish()
            }
        }
        findViewById<QMUIRoundButton>(R.id.bt_complain).setOnClickListener {
            if (mDetail != null) {
                // The event is posted as sticky before the complaint screen starts, so that screen
                // can read the goods name, picture, attributes, count and money after it is
                // created.
                EventBus.getDefault().postSticky(
                    AftersaleInfo(mDetail!!.goods_name,
                        mDetail!!.goods_pic
                        ,mDetail!!.goods_attribute_value
                        , mDetail!!.num, mDetail!!.money)
                )
                val intent = Intent(this, ComplainSaleActivity::class.java)
                intent.putExtra("param", mNumber)
                startActivity(intent)
            }
        }
    }

    override fun initData() {
        super.initData()
        getData()
    }

    private fun getData() {
        // The progress dialog is dismissed only in the detailData observer, so it stays up until
        // the view model emits.
        showProgressDialog()
        mViewModel.getDetail(mNumber)
    }

    override fun startObserve() {
        super.startObserve()
        mViewModel.detailData.observe(this){
            dismissProgressDialog()
            handleUI(it)
        }
    }

    private fun handleUI(it: SaleDetail) {
        com.milavel.base.utils.GlideUtitls.loadPhoto(this,
            findViewById(R.id.iv_item),
            it.goods_pic,
            false)
        findViewById<TextView>(R.id.tv_title).setText(it?.goods_name)
        findViewById<TextView>(R.id.tv_price).setText("￥${it?.money}")
        findViewById<TextView>(R.id.tv_count).setText("x${it?.num}")
        findViewById<TextView>(R.id.tv_attr).setText(it?.goods_attribute_value)
        findViewById<TextView>(R.id.tv_apply_count).setText("申请数量：${it?.apply_num}")
        findViewById<TextView>(R.id.tv_apply_money).setText("退回金额：${it?.refund_money}￥")
        // Type "2" is titled as a return and "3" as an exchange. Any other type keeps the title
        // set in initWidget and leaves tv_progress unchanged, and so does a refund_status outside
        // "0" to "3".
        when(it?.type) {
            "2" -> {
                findViewById<QMUITopBarLayout>(R.id.topbar)?.run {
                    setTitle("售后详情（退货）")
                }
                when(it?.refund_status) {
                    "0" -> findViewById<TextView>(R.id.tv_progress).setText("已申请退货，等待商家审核")
                    "1" -> findViewById<TextView>(R.id.tv_progress).setText("退货中，请耐心等待")
                    "2" -> findViewById<TextView>(R.id.tv_progress).setText("已退款：${it?.refund_money}￥")
                    "3" -> findViewById<TextView>(R.id.tv_progress).setText("退款失败")
                }
            }
            "3" -> {
                findViewById<QMUITopBarLayout>(R.id.topbar)?.run {
                    setTitle("售后详情（换货）")
                }
                when(it?.refund_status) {
                    "0" -> findViewById<TextView>(R.id.tv_progress).setText("已申请换货，等待商家审核")
                    "1" -> findViewById<TextView>(R.id.tv_progress).setText("换货中，请耐心等待")
                    "2" -> findViewById<TextView>(R.id.tv_progress).setText("已换货")
                    "3" -> findViewById<TextView>(R.id.tv_progress).setText("换货失败")
                }
            }
        }
        findViewById<TextView>(R.id.tv_number).setText(it?.number)
        // A null add_time is formatted as 0L.
        findViewById<TextView>(R.id.tv_date).setText(
            com.milavel.base.utils.StringUtils.stampToDate3(
                it?.add_time ?: 0L))

        findViewById<TextView>(R.id.tv_why).setText(it?.reason)
        findViewById<TextView>(R.id.tv_des).setText(it?.desc)

        if (it?.pic!!.isNotEmpty()) { //图片
            // pic holds paths joined by "|". For example, "a.jpg|b.jpg" gives two ImgBean entries,
            // each resolved through getPhoto. When pic is empty, pic_layout is not touched, so
            // images from an earlier draw stay.
            val paths = it.pic.split("|")
            val list = ArrayList<ImgBean>()
            for (s in paths) {
                list.add(
                    ImgBean(com.milavel.base.utils.StringUtils.getPhoto(s)))
            }
            findViewById<PicturesLayout>(R.id.pic_layout).setImage(list.toTypedArray())
        }
        findViewById<TextView>(R.id.tv_reply).setText(it?.remark)

        // Status "4" hides the label and clears the text. Every other status shows the address
        // under it.
        if ("4" == it?.status) {
            findViewById<TextView>(R.id.tv_label_07).visibility = View.GONE
            findViewById<TextView>(R.id.tv_pay_type).setText("")
        } else {
            findViewById<TextView>(R.id.tv_label_07).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_pay_type).setText(it?.address)
        }

        // The button is shown only when complaint is "0" (case ignored) and status is a substring
        // of "34", for example "3" or "4". Otherwise it is hidden.
        if ("0".equals(it.complaint, true) && "34".contains(it.status)){ //未投诉
             findViewById<QMUIRoundButton>(R.id.bt_complain).visibility = View.VISIBLE
        } else {
            findViewById<QMUIRoundButton>(R.id.bt_complain).visibility = View.GONE
        }
        // The record is stored only after the views are filled, so the complaint event carries the
        // record currently on screen.
        mDetail = it
    }

    @Subscribe
    fun onEvent(event: SaleDetailRefreshEvent) {
        // Reloads through the same path as initData, including the progress dialog.
        getData()
    }
}
