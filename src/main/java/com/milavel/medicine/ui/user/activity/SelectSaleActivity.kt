/*
 * Shows the after-sale choice screen for one order: the order ID passed under "param" drives
 * loading of the goods summary and the service details through BackMoneyViewModel. The return and
 * exchange buttons open their own screens with the same ID, but only once the rules checkbox is
 * ticked. The service phone and rules URL are empty until the view model's infoData arrives, so
 * the phone and rules link do nothing before then. A progress dialog shown when loading starts is
 * dismissed by the info and commit observers.
 */
package com.milavel.medicine.ui.user.activity

import com.milavel.base.utils.setBackgroundDividerEnabled
import android.content.Intent
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.method.LinkMovementMethod
import android.view.View
import android.widget.CheckBox
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer

import com.makeramen.roundedimageview.RoundedImageView
import com.qmuiteam.qmui.span.QMUITouchableSpan
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.milavel.base.utils.GlideUtitls
import com.milavel.base.utils.SimpleToast
import com.milavel.base.utils.TDevice
import com.milavel.medicine.R
import com.milavel.medicine.WebActivity
import com.milavel.medicine.config.BaseVMActivity
import com.milavel.medicine.ui.user.bean.AftersaleInfo
import com.milavel.medicine.ui.user.bean.OrderDetailRefreshEvent
import com.milavel.medicine.ui.user.viewmodel.BackMoneyViewModel

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

/**
 * 选择售后类型
 */
class SelectSaleActivity : BaseVMActivity<BackMoneyViewModel>() {

    /**
     * Colours for the clickable rules span; they are captured when the span is built, so they must
     * be set before generateSp runs.
     */
    private var highlightBgNormalColor = 0
    private var highlightBgPressedColor = 0
    private var highlightTextNormalColor = 0
    private var highlightTextPressedColor = 0

    /**
     * Order ID from the launch bundle, forwarded unchanged to the return and exchange screens.
     */
    private var mOid = ""

    /**
     * Rules page URL, filled by the infoData observer; while empty, tapping the rules link does
     * nothing.
     */
    private var mUrl = ""

    private var mPhone = ""

    /**
     * An absent or empty "param" shows a toast and returns false without calling the base
     * implementation.
     */
    override fun initBundle(bundle: Bundle?): Boolean {
        mOid = bundle?.getString("param", "") ?: ""
        if (mOid.isNullOrEmpty()) {
            SimpleToast.show("缺少参数")
            return false
        }
        return super.initBundle(bundle)
    }

    override fun initWidget() {
        super.initWidget()

        findViewById<QMUITopBarLayout>(R.id.topbar)?.let {
            it.setTitle("选择售后类型")
            it.setBackgroundDividerEnabled(true)
            it.addLeftBackImageButton().setOnClickListener { finish() }
        }

        // These assignments must stay above the generateSp call below, or the span would be built
        // with colour value 0.
        this.highlightTextNormalColor = ContextCompat.getColor(this, R.color.theme_color)
        this.highlightTextPressedColor = ContextCompat.getColor(this, R.color.theme_color)
        this.highlightBgNormalColor = ContextCompat.getColor(this, R.color.white)
        this.highlightBgPressedColor = ContextCompat.getColor(this, R.color.white)

        // LinkMovementMethod is what routes taps on the text to the span's onSpanClick.
        findViewById<CheckBox>(R.id.cb_protocal).movementMethod = LinkMovementMethod.getInstance()
        findViewById<CheckBox>(R.id.cb_protocal).text = generateSp("请先阅读《售后规则》")

        // Both buttons go through check(), so neither screen opens until the rules box is ticked.
        findViewById<TextView>(R.id.tv_tuihuo).setOnClickListener {
            if (check()) {
                startActivity(Intent(this, SaleReturnActivity::class.java).putExtra("param", mOid))
            }
        }
        findViewById<TextView>(R.id.tv_huanhuo).setOnClickListener {
            if (check()) {
                startActivity(Intent(this, SaleSwitchActivity::class.java).putExtra("param", mOid))
            }
        }
        findViewById<TextView>(R.id.tv_phone).setOnClickListener {
            if (!mPhone.isNullOrEmpty()) {
                TDevice.call(mPhone, this)
            }
        }

    }

    /**
     * Both requests use mOid, which initBundle has already guaranteed to be non-empty.
     */
    override fun initData() {
        super.initData()
        showProgressDialog()
        mViewModel.getSingleInfo(mOid)
        mViewModel.getLabels("2")
    }

    private fun check(): Boolean {
        if (!findViewById<CheckBox>(R.id.cb_protocal).isChecked) {
            SimpleToast.show("请先阅读并同意售后规则！")
            return false
        }
        return true
    }

    override fun startObserve() {
        super.startObserve()
        mViewModel.run {
            // Only this result and the commit result dismiss the progress dialog opened in
            // initData.
            info.observe(this@SelectSaleActivity, Observer<AftersaleInfo> {
                dismissProgressDialog()
                handleUI(it)
            })
            labelData.observe(this@SelectSaleActivity, Observer {

            })
            // Stores the phone and URL that the phone text and rules link read when tapped.
            infoData.observe(this@SelectSaleActivity, Observer {
                findViewById<TextView>(R.id.tv_phone).text = "售后服务电话：${it.phone}"
                mPhone = it.phone
                mUrl = it.serviceUrl
            })
            // Posts the refresh event before finishing so that subscribers, such as onRefresh
            // here, can react.
            commit.observe(this@SelectSaleActivity, Observer {
                dismissProgressDialog()
                EventBus.getDefault().post(OrderDetailRefreshEvent())
                SimpleToast.show("提交成功")
                finish()
            })
        }
    }

    /**
     * A null info leaves the views unchanged.
     */
    private fun handleUI(info: AftersaleInfo?) {
        info?.run {
            GlideUtitls.loadPhoto(
                this@SelectSaleActivity,
                findViewById<RoundedImageView>(R.id.iv_item),
                info.goods_pic,
                false
            )
            findViewById<TextView>(R.id.tv_title).text = info.goods_name
            findViewById<TextView>(R.id.tv_price).text = "￥${info.money}"
            findViewById<TextView>(R.id.tv_count).text = "x${info.num}"
            findViewById<TextView>(R.id.tv_attr).text = info.goods_attribute_value
        }
    }

    /**
     * Wraps the first occurrence of the rules title in a touchable span.
     */
    private fun generateSp(text: String): SpannableString? {
        val sp = SpannableString(text)
        // For "请先阅读《售后规则》" the title starts at index 4 and is 6 characters long, so the span
        // covers 4 to 10, the end of the text.
        var relatedBeginIndex = text.indexOf("《售后规则》", 0, false)
        if (relatedBeginIndex > -1) {
            sp.setSpan(
                object : QMUITouchableSpan(
                    highlightTextNormalColor, highlightTextPressedColor,
                    highlightBgNormalColor, highlightBgPressedColor
                ) {
                    // Opens the rules page only if the URL has already arrived.
                    override fun onSpanClick(widget: View) {
                        if (mUrl.isNotEmpty()) {
                            val params = WebActivity.Params("售后规则", mUrl)
                            startActivity(
                                Intent(this@SelectSaleActivity, WebActivity::class.java)
                                    .putExtra("param", params)
                            )
                        }
                    }
                },
                relatedBeginIndex,
                relatedBeginIndex + "《售后规则》".length,
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE
            )
        }
        return sp
    }

    /**
     * Closes this screen whenever an OrderDetailRefreshEvent is delivered to it.
     */
    @Subscribe
    fun onRefresh(event: OrderDetailRefreshEvent) {
        finish()
    }

    override fun providerVMClass(): Class<BackMoneyViewModel> = BackMoneyViewModel::class.java

    override fun getContentView(): Int = R.layout.activity_select_sale
}
