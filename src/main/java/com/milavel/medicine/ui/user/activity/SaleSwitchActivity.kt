/*
 * Shows one ordered item, lets the user pick a reason from loaded labels, describe the problem,
 * attach up to six pictures and choose a quantity, then submits everything as a multipart form
 * through BackMoneyViewModel. The "param" extra is stored in mOid, which both the detail request
 * and the submitted "oid" field use. initData fires the detail and label requests, and
 * startObserve reacts to their LiveData by filling the item card and the reason list. commit
 * validates the input and optionally compresses pictures, then actualHandle builds the form. A
 * successful result posts OrderDetailRefreshEvent and closes the screen.
 */
package com.milavel.medicine.ui.user.activity

import com.milavel.base.utils.setBackgroundDividerEnabled
import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView

import com.makeramen.roundedimageview.RoundedImageView
import com.qmuiteam.qmui.util.QMUIViewHelper
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.seek.biscuit.Biscuit
import com.milavel.base.bean.currentDialogStyle
import com.milavel.base.utils.FileUtil
import com.milavel.base.utils.GlideUtitls
import com.milavel.base.utils.SimpleToast
import com.milavel.base.view.AddSubView
import com.milavel.base.view.PicturesPreviewer
import com.milavel.medicine.R
import com.milavel.medicine.config.BaseVMActivity
import com.milavel.medicine.ui.qa.bean.QALabel
import com.milavel.medicine.ui.user.bean.AftersaleInfo
import com.milavel.medicine.ui.user.bean.OrderDetailRefreshEvent
import com.milavel.medicine.ui.user.viewmodel.BackMoneyViewModel

import java.io.File

import okhttp3.MultipartBody

import org.greenrobot.eventbus.EventBus

/**
 * description:售后申请
 *
 */
class SaleSwitchActivity : BaseVMActivity<BackMoneyViewModel>() {
    /**
     * Empty until initBundle runs; that method rejects an empty value, so every later request can
     * rely on it being set.
     */
    private var mOid = ""
    override fun initBundle(bundle: Bundle?): Boolean {
        mOid = bundle?.getString("param", "") ?: ""
        // Returning false here, after the toast, rejects the bundle without calling the parent
        // implementation.
        if (mOid.isEmpty()) {
            SimpleToast.show("缺少参数")
            return false
        }
        return super.initBundle(bundle)
    }

    override fun initWidget() {
        super.initWidget()
        findViewById<QMUITopBarLayout>(R.id.topbar)?.apply {
            setTitle("换货")
            setBackgroundDividerEnabled(false)
            addLeftBackImageButton().setOnClickListener { finish() }
            addRightTextButton(
                "提交",
                QMUIViewHelper.generateViewId()
            ).setOnClickListener { commit() }
        }
        // The layout is activity_back_money, so this screen shows the quantity row and hides the
        // address, money-line and switch views it does not use.
        findViewById<LinearLayout>(R.id.layout_count).visibility = View.VISIBLE
        findViewById<View>(R.id.line_count).visibility = View.VISIBLE
        findViewById<PicturesPreviewer>(R.id.pic_layout).setMaxSelectCount(6)
        findViewById<TextView>(R.id.tv_reson).setOnClickListener { selectReason() }
        findViewById<TextView>(R.id.tv_address).visibility = View.GONE
        findViewById<View>(R.id.line_money).visibility = View.GONE
        findViewById<LinearLayout>(R.id.layout_switch).visibility = View.GONE
        //隐藏转换按钮
        findViewById<TextView>(R.id.tv_switch).visibility = View.GONE
    }

    override fun initData() {
        super.initData()
        // This progress dialog is closed only when info emits.
        showProgressDialog()
        mViewModel.getSingleInfo(mOid)
        // Labels load alongside the details, and selectReason does nothing until they arrive.
        mViewModel.getLabels("2")
    }

    override fun startObserve() {
        super.startObserve()
        mViewModel.apply {
            //详情数据
            info.observe(this@SaleSwitchActivity) {
                dismissProgressDialog()
                handleUI(it)
            }
            //可执行退款额度
            sum.observe(this@SaleSwitchActivity) {
                findViewById<TextView>(R.id.tv_money).text = "${it}元"
            }

            //标签数据
            labelData.observe(this@SaleSwitchActivity) {
                // The list is replaced rather than appended, so a repeated emission does not
                // duplicate reasons.
                mResons.clear()
                mResons.addAll(it)
            }
            //提交成功
            saleData.observe(this@SaleSwitchActivity) {
                dismissProgressDialog()
                // Lets EventBus subscribers reload the order after the submission succeeds.
                EventBus.getDefault().post(OrderDetailRefreshEvent())
                SimpleToast.show("提交成功")
                finish()
            }
        }
    }


    private val mResons = ArrayList<QALabel>()
    private fun selectReason() {
        if (mResons.isEmpty()) {
            return
        }
        val data = ArrayList<String>()
        for (item in mResons) {
            data.add(item.name)
        }
        // The menu index which maps straight into data, which holds the names in the same order as
        // mResons.
        val builder = QMUIDialog.MenuDialogBuilder(this)
            .addItems(data.toTypedArray()) { dialog, which ->
                run {
                    findViewById<TextView>(R.id.tv_reson).text = data[which]
                    dialog.dismiss()
                }
            }
        builder.create(currentDialogStyle).show()
    }

    //处理单个订单详情
    @SuppressLint("SetTextI18n")
    private fun handleUI(t: AftersaleInfo?) {
        t?.let {
            GlideUtitls.loadPhoto(this, findViewById<RoundedImageView>(R.id.iv_item), it.goods_pic, false)
            findViewById<TextView>(R.id.tv_title).text = it.goods_name
            findViewById<TextView>(R.id.tv_price).text = "￥${it.money}"
            findViewById<TextView>(R.id.tv_count).text = "x${it.num}"
            findViewById<TextView>(R.id.tv_attr).text = it.goods_attribute_value
            // Caps the quantity picker at the ordered count, so a num of 3 allows choosing at most
            // 3.
            findViewById<AddSubView>(R.id.add_sub_view).setMaxValue(it.num.toInt())
        }
    }

    private fun commit() {
        val reason = findViewById<TextView>(R.id.tv_reson).text.toString().trim()
        val desc = findViewById<EditText>(R.id.et_content).text.toString().trim()
        val paths = findViewById<PicturesPreviewer>(R.id.pic_layout).paths
        // The checks run in order, so only the first missing input is reported.
        if (reason.isEmpty()) {
            SimpleToast.show("请选择原因")
            return
        }
        if (desc.isEmpty()) {
            SimpleToast.show("请详细描述")
            findViewById<EditText>(R.id.et_content).requestFocus()
            return
        }

        //有图片压缩
        if (paths != null && paths.isNotEmpty()) {
            // Compression runs asynchronously, and only successfully compressed paths reach
            // actualHandle, so a picture that fails compression is left out of the submission.
            Biscuit.with(this).path(paths).listener {
                actualHandle(reason, desc, it.mSuccessPaths)
            }.build().asyncCompress()
            showProgressDialog()
        }
        //无图片直接处理
        else {
            showProgressDialog()
            actualHandle(reason, desc, ArrayList())
        }

    }

    private fun actualHandle(reason: String, desc: String, list: MutableList<String>?) {
        // type is always "3", and num is read from the picker at submit time rather than when the
        // screen loaded.
        val builder = MultipartBody.Builder()
            .setType(MultipartBody.FORM)
            .addFormDataPart("reason", reason)
            .addFormDataPart("desc", desc)
            .addFormDataPart("oid", mOid)
            .addFormDataPart("type", "3")
            .addFormDataPart("num", findViewById<AddSubView>(R.id.add_sub_view).getValue().toString())
        val sb = StringBuilder()
        list?.let {
            for (path in it) {
                val file = File(path)
                // Paths whose file no longer exists are skipped without notice.
                if (file.exists()) {
                    sb.append("data:image/jpeg;base64," + FileUtil.fileToBase64(file))
                    sb.append("|")
                }
            }

        }
        // Drops the trailing "|", so two pictures give
        // "data:image/jpeg;base64,A|data:image/jpeg;base64,B". When there is no usable file, the
        // pic field is omitted entirely.
        if (sb.isNotEmpty()) {
            sb.deleteCharAt(sb.length - 1)
            val data = sb.toString()
            builder.addFormDataPart("pic", data)
        }
        // The response comes back through saleData, observed in startObserve.
        mViewModel?.sale(builder.build())
    }

    override fun getContentView() = R.layout.activity_back_money
    override fun providerVMClass() = BackMoneyViewModel::class.java
}
