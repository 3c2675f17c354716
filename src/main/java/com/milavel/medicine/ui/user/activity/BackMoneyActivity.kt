/*
 * Builds a refund request screen for one order, identified by the sn passed in the launch bundle.
 * initBundle rejects a missing sn. initData asks the view model for the order's items and the
 * reason labels, and startObserve sends each result to the UI: one item fills a fixed header,
 * several fill a horizontal list, and labels feed the reason menu. commit checks the reason and
 * description and may compress the chosen pictures with Biscuit. actualHandle then packs
 * everything into a multipart form that the view model submits, and the commit result posts a
 * refresh event and closes the screen.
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
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.makeramen.roundedimageview.RoundedImageView
import com.qmuiteam.qmui.util.QMUIViewHelper
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.seek.biscuit.Biscuit
import com.milavel.base.bean.currentDialogStyle
import com.milavel.base.utils.FileUtil
import com.milavel.base.utils.GlideUtitls
import com.milavel.base.utils.SimpleToast
import com.milavel.base.view.PicturesPreviewer
import com.milavel.medicine.R
import com.milavel.medicine.config.BaseVMActivity
import com.milavel.medicine.ui.qa.bean.QALabel
import com.milavel.medicine.ui.user.adapter.BackmoneyAdapter
import com.milavel.medicine.ui.user.bean.AftersaleInfo
import com.milavel.medicine.ui.user.bean.OrderDetailRefreshEvent
import com.milavel.medicine.ui.user.viewmodel.BackMoneyViewModel
import okhttp3.MultipartBody
import org.greenrobot.eventbus.EventBus
import java.io.File

/**
 * 申请退款页面
 */
class BackMoneyActivity : BaseVMActivity<BackMoneyViewModel>() {

    /**
     * Order sn read from the bundle's "param" key; it is used both to load the items and as
     * orderSn in the submitted form.
     */
    private var mSn = ""
    /**
     * Reason labels from labelData, replaced whole on each emission; selectReason shows their
     * names and does nothing while the list is empty, e.g. before getLabels has answered.
     */
    private val mResons = ArrayList<QALabel>()

    override fun initBundle(bundle: Bundle?): Boolean {
        // A null bundle and a missing key both end up as "", so the single isEmpty check covers
        // both.
        mSn = bundle?.getString("param", "") ?: ""
        if (mSn.isEmpty()) {
            SimpleToast.show("缺少参数")
            return false
        }
        return super.initBundle(bundle)
    }

    override fun initWidget() {
        super.initWidget()

        findViewById<QMUITopBarLayout>(R.id.topbar)?.run {
            setTitle("申请退款")
            setBackgroundDividerEnabled(false)
            addLeftBackImageButton().setOnClickListener { finish() }
            // Submit only calls commit(); all input checks happen there.
            addRightTextButton("提交", QMUIViewHelper.generateViewId()).setOnClickListener { commit() }
        }

        // The quantity row, its divider and the price field are hidden here, so the amount shown
        // comes only from the sum observer.
        findViewById<LinearLayout>(R.id.layout_count).visibility = View.GONE
        findViewById<View>(R.id.line_count).visibility = View.GONE
        // Six pictures at most, the same limit the pic form field describes.
        findViewById<PicturesPreviewer>(R.id.pic_layout).setMaxSelectCount(6)

        findViewById<TextView>(R.id.tv_reson).setOnClickListener {
            selectReason()
        }

        findViewById<TextView>(R.id.tv_price).visibility = View.GONE
    }

    override fun initData() {
        super.initData()

        // This dialog stays up until infos emits; the labels load without one.
        showProgressDialog()
        mViewModel.getInfo(mSn)

        mViewModel.getLabels("1")
    }

    override fun startObserve() {
        super.startObserve()

        mViewModel.run {
            infos.observe(this@BackMoneyActivity) {
                dismissProgressDialog()
                handleUI(it)
            }

            sum.observe(this@BackMoneyActivity) {
                // Sum is shown with a yuan suffix, e.g. 25.5 becomes "25.5元".
                findViewById<TextView>(R.id.tv_money).text = "${it}元"
            }

            labelData.observe(this@BackMoneyActivity) {
                mResons.clear()
                mResons.addAll(it)
            }

            // Closes the dialog opened in commit(), posts OrderDetailRefreshEvent so order screens
            // can reload, then leaves.
            commit.observe(this@BackMoneyActivity) {
                dismissProgressDialog()
                //订单状态变了
                EventBus.getDefault().post(OrderDetailRefreshEvent())
                SimpleToast.show("提交成功")
                finish()
            }

        }
    }

    /**
     * 选择原因
     */
    private fun selectReason() {
        if (mResons.isEmpty()) return

        val items = ArrayList<String>()
        for (item in mResons) {
            items.add(item.name)
        }

        // The chosen index maps back into items, so only the label's name, not the label object,
        // ends up in tv_reson and in the form.
        QMUIDialog.MenuDialogBuilder(this)
            .addItems(
                items.toTypedArray()
            ) { dialog, which ->
                val text = findViewById<TextView>(R.id.tv_reson)
                text.text = items[which]
                dialog.dismiss()
            }
            .create(currentDialogStyle)
            .show()
    }

    /**
     * Layout depends on item count: exactly one fills the fixed header group; more than one fills
     * the RecyclerView with a one-row horizontal StaggeredGridLayoutManager; an empty list matches
     * neither branch and changes nothing.
     */
    private fun handleUI(list: List<AftersaleInfo>) {
        when {
            list.size == 1 -> {
                findViewById<RecyclerView>(R.id.recyclerView).visibility = View.GONE
                findViewById<Group>(R.id.group_top).visibility = View.VISIBLE

                list[0]?.run {
                    GlideUtitls.loadPhoto(this@BackMoneyActivity, findViewById<RoundedImageView>(R.id.iv_item), goods_pic, false)
                    findViewById<TextView>(R.id.tv_title).text = goods_name
                    findViewById<TextView>(R.id.tv_count).text = "x${num}"
                    findViewById<TextView>(R.id.tv_attr).text = goods_attribute_value

                    //单商品，价格不可修改
                    findViewById<TextView>(R.id.tv_price).visibility = View.GONE
                }
            }
            list.size > 1 -> {
                //列表
                findViewById<RecyclerView>(R.id.recyclerView).visibility = View.VISIBLE
                findViewById<Group>(R.id.group_top).visibility = View.GONE
                val layoutManager = StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.HORIZONTAL)
                findViewById<RecyclerView>(R.id.recyclerView).layoutManager = layoutManager

                val adapter = BackmoneyAdapter(this)
                adapter.resetItem(list)
                findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
            }
        }
    }

    /**
     * 提交
     */
    private fun commit() {
        // Both texts are trimmed, so input of only spaces fails the checks below.
        val reason = findViewById<TextView>(R.id.tv_reson).text.toString().trim()
        val desc = findViewById<EditText>(R.id.et_content).text.toString().trim()
        val paths = findViewById<PicturesPreviewer>(R.id.pic_layout).paths

        //退款原因
        if (reason.isEmpty()) {
            SimpleToast.show("请选择原因")
            return
        }

        //问题描述
        if (desc.isEmpty()) {
            SimpleToast.show("请详细描述")
            findViewById<EditText>(R.id.et_content).requestFocus()
            return
        }

        // With no pictures, compression is skipped and the form goes out at once with an empty
        // list.
        if (paths == null || paths.isEmpty()) {
            //直接提交
            showProgressDialog()
            actualHandle(reason, desc, arrayListOf())
            return
        }

        // Compression runs asynchronously and the listener gets only mSuccessPaths, so images that
        // failed to compress are left out of the form.
        Biscuit.with(this)
            .path(paths)
            .listener { paths ->
                actualHandle(reason, desc, paths.mSuccessPaths)
            }
            .build()
            .asyncCompress()

        // The dialog covers both compression and upload; the commit observer dismisses it.
        showProgressDialog()
    }

    /**
     * reason, desc and orderSn are always sent; pic is added only if at least one file exists.
     * Every file is labelled image/jpeg whatever its real format, and paths whose file is missing
     * are skipped.
     */
    private fun actualHandle(reason: String, desc: String, paths: List<String>?) {
        val body = MultipartBody.Builder().setType(MultipartBody.FORM)
            .addFormDataPart("reason", reason)
            .addFormDataPart("desc", desc)
            .addFormDataPart("orderSn", mSn)

        /**
         * 图片 最多六张，base64 拼接：
         * data:image/[图片格式];base64,[base64内容]|data:image/[图片格式];base64,[base64内容]
         */
        val stringBuilder = StringBuilder()
        paths?.forEach {
            //image/jpeg;base64
            val file = File(it)
            if (file.exists()) {
                stringBuilder.append("data:image/jpeg;base64," + FileUtil.fileToBase64(file))
                stringBuilder.append("|")
            }
        }

        if (stringBuilder.isNotEmpty()) {
            // Drops the trailing separator, e.g. "A|B|" becomes "A|B"; the isNotEmpty check keeps
            // this from running on an empty builder.
            stringBuilder.deleteCharAt(stringBuilder.length - 1)
            body.addFormDataPart("pic", stringBuilder.toString())
        }

        // The reply arrives through the commit LiveData observed in startObserve.
        mViewModel?.commit(body.build())
    }

    override fun providerVMClass(): Class<BackMoneyViewModel> = BackMoneyViewModel::class.java

    override fun getContentView() = R.layout.activity_back_money
}
