/*
 * Builds and submits a return request for one order item, identified by the "param" extra.
 * initData starts two requests together: one for the item summary and one for the reason labels.
 * Their observers fill the header, cap the quantity picker at the purchased count, and load the
 * reason menu. Quantity changes recompute the refund as count times unit price. Submitting checks
 * the reason and description, compresses any chosen pictures with Biscuit, and encodes them as
 * base64 data URIs. It then sends a multipart form through the view model. When saleData emits, an
 * OrderDetailRefreshEvent is posted and the screen closes.
 */
package com.milavel.medicine.ui.user.activity

import com.milavel.base.utils.setBackgroundDividerEnabled
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.Group
import androidx.recyclerview.widget.RecyclerView
import com.qmuiteam.qmui.util.QMUIViewHelper
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.seek.biscuit.Biscuit
import com.milavel.base.bean.currentDialogStyle
import com.milavel.base.view.AddSubView
import com.milavel.base.view.PicturesPreviewer
import com.milavel.medicine.R
import com.milavel.medicine.config.BaseVMActivity
import com.milavel.medicine.ui.qa.bean.QALabel
import com.milavel.medicine.ui.user.bean.AftersaleInfo
import com.milavel.medicine.ui.user.bean.OrderDetailRefreshEvent
import com.milavel.medicine.ui.user.viewmodel.BackMoneyViewModel
import okhttp3.MultipartBody
import org.greenrobot.eventbus.EventBus
import java.io.File

class SaleReturnActivity : BaseVMActivity<BackMoneyViewModel>() {
    /**
     * Order item id from the bundle. It is sent as the "oid" form field.
     */
    private var mOid = ""
    /**
     * Reason labels from labelData. The list stays empty until they arrive, and in that state
     * selectReason does nothing.
     */
    private val mReasons = mutableListOf<QALabel>()
    /**
     * Unit price string copied from the item info. Until it is set, quantity changes leave
     * tv_money unchanged.
     */
    private var mPrice = ""
    override fun getContentView(): Int = R.layout.activity_back_money

    override fun providerVMClass(): Class<BackMoneyViewModel> = BackMoneyViewModel::class.java

    override fun initBundle(bundle: Bundle?): Boolean {
        mOid = bundle?.getString("param", "") ?: ""
        if (mOid.isEmpty()) {
            com.milavel.base.utils.SimpleToast.show("缺少参数")
            return false
        }
        return super.initBundle(bundle)
    }

    override fun initWidget() {
        super.initWidget()
        val topbar: QMUITopBarLayout? = findViewById(R.id.topbar)
        topbar?.let {
            it.setTitle("退货")
            it.setBackgroundDividerEnabled(true)
            it.addLeftBackImageButton().setOnClickListener {
                finish()
            }
            it.addRightTextButton("提交", QMUIViewHelper.generateViewId()).setOnClickListener {
                commit()
            }
        }

        findViewById<LinearLayout>(R.id.layout_count).visibility = View.VISIBLE
        findViewById<View>(R.id.line_count).visibility = View.VISIBLE
        // At most six pictures can be picked for the request.
        findViewById<PicturesPreviewer>(R.id.pic_layout).setMaxSelectCount(6)

        findViewById<TextView>(R.id.tv_reson).setOnClickListener { selectReason() }

        findViewById<AddSubView>(R.id.add_sub_view).setListener { count ->
            if (mPrice.isNotEmpty()) {
                // Money is recomputed from the new count. For example, count 2 with mPrice "12.5"
                // gives "25.0元".
                val price = mPrice.toDouble()
                findViewById<TextView>(R.id.tv_money).setText("${count * price}元")
            }
        }
    }

    override fun initData() {
        super.initData()
        // Only the info observer dismisses this dialog. The labels request does not wait on it.
        showProgressDialog()
        mViewModel.getSingleInfo(mOid)
        mViewModel.getLabels("2")
    }

    override fun startObserve() {
        super.startObserve()
        mViewModel.info.observe(this) {
            dismissProgressDialog()
            handleUI(it)
        }
        // A value emitted here overwrites whatever money text the quantity listener or handleUI
        // set.
        mViewModel.sum.observe(this){ findViewById<TextView>(R.id.tv_money).setText("${it}元")}
        mViewModel.labelData.observe(this){
            mReasons.clear()
            mReasons.addAll(it)
        }
        mViewModel.saleData.observe(this){
            // This is the success path of the submit. The order detail screen is told to refresh
            // before this screen finishes.
            dismissProgressDialog()
            EventBus.getDefault().post(OrderDetailRefreshEvent())
            com.milavel.base.utils.SimpleToast.show("提交成功")
            finish()
        }
    }

    private fun selectReason() {
        // Menu rows are built from mReasons in the same order, so the index which maps directly to
        // items.
        if (mReasons.isEmpty()) return
        val items = ArrayList<String>()
        for (label in mReasons) {
            items.add(label.name)
        }

        QMUIDialog.MenuDialogBuilder(this)
            .addItems(items.toTypedArray()) { dialog, which ->
                findViewById<TextView>(R.id.tv_reson).setText(items[which])
                dialog.dismiss()
            }
            .create(currentDialogStyle).show()
    }

    private fun handleUI(info: AftersaleInfo?) {
        // The list view is hidden and the single-item header group is shown, whether or not info
        // is null.
        findViewById<RecyclerView>(R.id.recyclerView).visibility = View.GONE
        findViewById<Group>(R.id.group_top).visibility = View.VISIBLE
        if (info != null){
            com.milavel.base.utils.GlideUtitls.loadPhoto(this,
                findViewById(R.id.iv_item),
                info.goods_pic,
                false)
            findViewById<TextView>(R.id.tv_title).text = info.goods_name
            findViewById<TextView>(R.id.tv_price).text = "￥${info.money}"
            findViewById<TextView>(R.id.tv_count).text = "x${info.num}"
            mPrice = info.money
            findViewById<TextView>(R.id.tv_attr).text = info.goods_attribute_value
            // The purchased count, parsed as an Int, becomes the picker maximum. The money text
            // resets to one unit's price.
            findViewById<AddSubView>(R.id.add_sub_view).setMaxValue(info.num.toInt())
            findViewById<TextView>(R.id.tv_money).setText("${info.money}元")
        }
    }

    private fun commit() {
        val reason = findViewById<TextView>(R.id.tv_reson).text.toString().trim()
        val content = findViewById<EditText>(R.id.et_content).text.toString().trim()
        val paths = findViewById<PicturesPreviewer>(R.id.pic_layout).getPaths()
        if (reason.isEmpty()) {
            com.milavel.base.utils.SimpleToast.show("请选择原因")
            return
        }
        if (content.isEmpty()) {
            com.milavel.base.utils.SimpleToast.show("请详细描述")
            findViewById<EditText>(R.id.et_content).requestFocus()
            return
        }

        // With no pictures the form is sent right away with an empty list. Otherwise the send
        // happens in the Biscuit listener with the paths that compressed successfully, and the
        // dialog is shown just after compression starts.
        if (paths == null || paths.isEmpty()) {
            showProgressDialog()
            actualHandle(reason, content, ArrayList())
        } else {
            Biscuit.with(this).path(paths).listener {
                actualHandle(reason, content, it.mSuccessPaths)
            }.build().asyncCompress()
            showProgressDialog()
        }

    }

    private fun actualHandle(reason: String, content: String, successPaths: MutableList<String>?) {
        // num is the picker value at send time, not when compression started.
        val builder = MultipartBody.Builder().setType(MultipartBody.FORM)
            .addFormDataPart("reason", reason)
            .addFormDataPart("desc", content)
            .addFormDataPart("oid", mOid)
            .addFormDataPart("type", "2")
            .addFormDataPart("num", "${findViewById<AddSubView>(R.id.add_sub_view).value}")
        val sb = StringBuilder()
        successPaths?.let { list ->
            for (s in list) {
                val file = File(s)
                // Paths whose file no longer exists are skipped.
                if (!file.exists()) continue
                // Each image becomes its own data URI with a "|" after it. For example, two files
                // give "data:image/jpeg;base64,AAA|data:image/jpeg;base64,BBB|" before trimming.
                sb.append("data:image/jpeg;base64," + com.milavel.base.utils.FileUtil.fileToBase64(file))
                sb.append("|")
            }
        }
        if (sb.isNotEmpty()) {
            // The trailing "|" is removed. The "pic" part is added only when at least one file was
            // encoded.
            sb.deleteCharAt(sb.length - 1)
            builder.addFormDataPart("pic", sb.toString())
        }
        mViewModel?.sale(builder.build())
    }
}
