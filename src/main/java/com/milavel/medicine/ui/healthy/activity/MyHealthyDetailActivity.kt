/*
 * Shows one health-record detail, identified by the id passed under "param", and reloads it from
 * MyHealthyDetailViewModel each time the screen resumes. The detailData observer calls handleUI,
 * which caches the record in mDetail and sets the text, state and buttons by status. The listData
 * observer fills the goods layout, and the buyData observer opens ConfirmOrderActivity. The right
 * button picks its action from the label handleUI gave it, so the status decides whether a tap
 * starts directBuy. A direct-buy error with code 10113 opens OrderDetailActivity instead.
 */
package com.milavel.medicine.ui.healthy.activity

import com.milavel.base.utils.setBackgroundDividerEnabled
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.Button
import androidx.lifecycle.Observer
import com.milavel.base.bean.ElivationInfo
import com.milavel.base.bean.ErrorBean
import com.milavel.base.utils.GlideUtitls
import com.milavel.base.utils.SimpleToast
import com.milavel.base.utils.StringUtils
import com.milavel.medicine.PDFActivity
import com.milavel.medicine.R
import com.milavel.medicine.config.BaseVMActivity
import com.milavel.medicine.ui.healthy.viewmodel.MyHealthyDetailViewModel
import com.milavel.medicine.ui.shop.activity.ConfirmOrderActivity
import com.milavel.medicine.ui.user.activity.MyOrderActivity
import com.milavel.medicine.ui.user.activity.OrderDetailActivity
import com.milavel.medicine.ui.user.bean.RecipeGoodsBean
import kotlinx.android.synthetic.main.activity_myhealthy_detail.*
import okhttp3.MultipartBody
import java.io.Serializable

class MyHealthyDetailActivity : BaseVMActivity<MyHealthyDetailViewModel>(), View.OnClickListener {

    //详情数据
    private var mDetail: ElivationInfo? = null

    //id
    private var mId: String = ""

    /**
     * Reads the record id from the "param" extra. If the id is missing or empty, it shows a toast
     * and returns false without calling the base implementation.
     */
    override fun initBundle(bundle: Bundle?): Boolean {
        mId = bundle?.getString("param") ?: ""
        if (TextUtils.isEmpty(mId)) {
            SimpleToast.show("缺少参数")
            return false
        }
        return super.initBundle(bundle)
    }

    override fun initWidget() {
        super.initWidget()
        topbar?.run {
            setTitle("档案详情")
            setBackgroundDividerEnabled(true)
            addLeftBackImageButton().setOnClickListener {
                finish()
            }
        }

        bt_left.setOnClickListener(this)
        bt_right.setOnClickListener(this)
        bt_see.setOnClickListener(this)
    }

    override fun initData() {
        super.initData()
    }

    override fun onResume() {
        super.onResume()
        // The fetch runs in onResume, not once in initData, so the status and buttons are reloaded
        // whenever the screen comes back to the foreground, for example after returning from
        // ConfirmOrderActivity.
        if (isInitialized) {
            showProgressDialog()
            mViewModel.getDetail(mId)
        }
    }

    override fun startObserve() {
        super.startObserve()
        if (isInitialized) {
            mViewModel.listData.observe(this, Observer { list ->
                dismissProgressDialog()
                val pushs = ArrayList<RecipeGoodsBean>()
                // Each item becomes a positional RecipeGoodsBean in which only the picture,
                // attribute value, goods id, price, name and count are filled and every other
                // field is an empty string. A null list gives the layout an empty list.
                list?.forEach { it ->
                    pushs.add(RecipeGoodsBean("", it.pic, "", "", "", "", "", "", "", "", "", it.goods_attribute_value, it.goods_id, it.price.toString(), "", it.name, it.num.toString(), "", "", "", "", ""))
                }
                layout.setDatas(pushs)
            })
            mViewModel.detailData.observe(this, Observer { it ->
                dismissProgressDialog()
                handleUI(it)
            })
            // The record id and type "4" are written onto the returned object before it is passed
            // on. The explicit Serializable cast throws ClassCastException if that object does not
            // implement Serializable.
            mViewModel.buyData.observe(this, Observer { it ->
                dismissProgressDialog()
                it.id = mId
                it.type = "4"
                val intent = Intent(this, ConfirmOrderActivity::class.java)
                intent.putExtra("param", it as Serializable)
                startActivity(intent)
            })
        }
    }

    /**
     * A null record leaves both the views and mDetail unchanged, so openPDF keeps using whatever
     * was loaded last.
     */
    private fun handleUI(it: ElivationInfo?) {
        it?.run {
            mDetail = this
            GlideUtitls.loadPhoto(this@MyHealthyDetailActivity, iv_item, pic, false)
            tv_title.text = title
            tv_date.text = StringUtils.stampToDate4(add_time)
            tv_name.text = doc_name
            tv_money.text = "¥${price}"
            var text = ""
            // Only status "2" shows the left button and gives the right button the label that
            // rightClick maps to directBuy. Statuses "3", "4" and "5" hide the left button. Any
            // other status sets only the state text and leaves both buttons as they already were.
            when (status) {
                "2" -> {
                    bt_left.visibility = View.VISIBLE
                    bt_right.text = "一键采纳"
                    bt_right.setTextColor(Color.parseColor("#FFFFFF"))
                    bt_right.setBackgroundColor(Color.parseColor("#F8B54A"))
                    text = "未采纳"
                }
                "3" -> {
                    bt_left.visibility = View.GONE
                    bt_right.text = "联系健康管理师"
                    bt_right.setTextColor(Color.parseColor("#FFFFFF"))
                    bt_right.setBackgroundColor(Color.parseColor("#F8B54A"))
                    text = "已采纳"
                }
                "4" -> {
                    bt_right.text = "已退款"
                    bt_left.visibility = View.GONE
                    bt_right.setTextColor(Color.parseColor("#EEEEEE"))
                    bt_right.setBackgroundColor(Color.parseColor("#777777"))
                    text = "已退款"
                }
                "5" -> {
                    bt_right.text = "已过期"
                    bt_left.visibility = View.GONE
                    bt_right.setTextColor(Color.parseColor("#EEEEEE"))
                    bt_right.setBackgroundColor(Color.parseColor("#777777"))
                    text = "已过期"
                }
                else -> {
                    text = "未采纳"
                }
            }
            tv_state.text = text
        }
    }

    override fun onError(error: ErrorBean) {
        super.onError(error)
        // The `!!` throws if this error carries no orderSn.
        if (error.type == MyHealthyDetailViewModel.TYPE_DIRECT_BUY && error.code == 10113) {
            val intent = Intent(this, OrderDetailActivity::class.java)
            intent.putExtra("param", error.orderSn!!)
            startActivity(intent)
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.bt_left -> {
                finish()
            }
            R.id.bt_right -> {
                // The cast assumes bt_right is a Button. Its current label, set in handleUI, is
                // passed as the action key.
                rightClick((v as Button).text.toString())
            }
            R.id.bt_see -> {
                openPDF()
            }
        }
    }

    /**
     * The action is chosen by comparing the label text. A label that matches neither string does
     * nothing.
     */
    private fun rightClick(title: String) {
        if (title == "一键采纳") {
            directBuy()
        } else {
            if (title == "查看订单") {
                startActivity(Intent(this, MyOrderActivity::class.java))
            }
        }
    }

    //直接购买
    private fun directBuy() {
        // Sends a multipart form with type "4" and typeId set to the record id. The response
        // arrives through the buyData observer, and failures arrive through onError.
        val builder = MultipartBody.Builder().setType(MultipartBody.FORM)
            .addFormDataPart("type", "4")
            .addFormDataPart("typeId", mId)
        showProgressDialog()
        mViewModel?.directBuy(builder.build())
    }

    private fun openPDF() {
        // Does nothing until a detail has loaded. The stored url is resolved through
        // StringUtils.getPhoto before it is handed to PDFActivity.
        mDetail?.let {
            val url = StringUtils.getPhoto(it.url)
            val intent = Intent(this, PDFActivity::class.java)
            intent.putExtra("param", PDFActivity.Params("报告详情", url) as Serializable)
            startActivity(intent)
        }

    }

    override fun getContentView() = R.layout.activity_myhealthy_detail

    override fun providerVMClass() = MyHealthyDetailViewModel::class.java
}
