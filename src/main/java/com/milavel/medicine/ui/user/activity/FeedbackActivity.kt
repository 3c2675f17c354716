/*
 * Runs the feedback form: the user picks one of three type labels, writes a description of up to
 * 200 characters, gives a phone or QQ contact and may attach up to three pictures. Tapping a label
 * stores its text in mType and rebuilds the label row, so only the matching label shows as
 * selected. Submitting runs compress, which validates the fields, compresses any pictures with
 * Biscuit and hands the resulting paths to commit. commit builds a multipart form with the
 * pictures as base64 text and sends it through the view model. startObserve then treats any
 * emission of data as success and closes the screen.
 */
package com.milavel.medicine.ui.user.activity

import com.milavel.base.utils.setBackgroundDividerEnabled
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView

import com.google.android.flexbox.FlexboxLayout
import com.qmuiteam.qmui.util.QMUIViewHelper
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton
import com.seek.biscuit.Biscuit
import com.milavel.base.utils.FileUtil
import com.milavel.base.utils.SimpleToast
import com.milavel.base.utils.TDevice
import com.milavel.base.view.BottomLineEditText
import com.milavel.base.view.PicturesPreviewer
import com.milavel.medicine.R
import com.milavel.medicine.config.BaseVMActivity
import com.milavel.medicine.ui.user.viewmodel.FeedbackViewModel

import java.io.File

import okhttp3.MultipartBody

class FeedbackActivity : BaseVMActivity<FeedbackViewModel>() {

    /**
     * Label text of the chosen feedback type. Empty means nothing is chosen, so no label is
     * selected and compress refuses to submit.
     */
    private var mType = ""

    override fun initWidget() {
        super.initWidget()
        findViewById<QMUITopBarLayout>(R.id.topbar)?.apply {
            setTitle("意见反馈")
            setBackgroundDividerEnabled(false)
            addLeftBackImageButton().setOnClickListener { finish() }
            // The right-hand top-bar button starts submission through compress.
            addRightTextButton("提交", QMUIViewHelper.generateViewId()).setOnClickListener { compress() }
        }
        val flexboxLayout = findViewById<FlexboxLayout>(R.id.flex_type)
        freshLocal(flexboxLayout)

        // Caps the picture picker at three images.
        findViewById<PicturesPreviewer>(R.id.pic_layout).maxSelectCount = 3

        findViewById<BottomLineEditText>(R.id.et_content).setMaxCount(200)
    }

    fun addItem(flexboxLayout: FlexboxLayout, value: String, params: ViewGroup.LayoutParams) {
        val tv = LayoutInflater.from(this).inflate(R.layout.item_list_feedback_label, null, false) as QMUIRoundButton
        tv.text = value
        // Selection comes from comparing the label text with mType. For example, after "功能异常" is
        // tapped, only that button is selected once the row is rebuilt.
        tv.isSelected = value.equals(mType)
        tv.setOnClickListener {
            mType = (it as TextView).text.toString()
            // The whole row is rebuilt rather than one button toggled, so the previously selected
            // label is redrawn as unselected.
            val layout = findViewById<FlexboxLayout>(R.id.flex_type)
            freshLocal(layout)
        }
        flexboxLayout.addView(tv, params)
    }

    /**
     * Clears the row and re-adds the three fixed labels in order. One LayoutParams instance is
     * shared by every label added in this pass.
     */
    fun freshLocal(view: FlexboxLayout) {
        val list =
            listOf("功能建议", "功能异常", "联系业务")
        view.removeAllViews()
        val lp = ViewGroup.MarginLayoutParams(
            ViewGroup.MarginLayoutParams.WRAP_CONTENT,
            ViewGroup.MarginLayoutParams.WRAP_CONTENT
        )
        // Margins are left 0, top 5dp, right 10dp and bottom 5dp, which spaces labels horizontally
        // and between wrapped lines.
        lp.setMargins(
            0,
            TDevice.dipToPx(resources, 5f),
            TDevice.dipToPx(resources, 10f),
            TDevice.dipToPx(resources, 5f)
        )
        list.forEach {
            addItem(view, it, lp)
        }
    }

    private fun compress() {
        // Checks run in order: type, then description, then contact. The first empty one shows a
        // toast and stops submission.
        if (TextUtils.isEmpty(mType)) {
            SimpleToast.show("请选择反馈问题类型")
            return
        }
        val content = findViewById<BottomLineEditText>(R.id.et_content).text.toString().trim()
        val phone = findViewById<EditText>(R.id.et_phone).text.toString().trim()
        if (TextUtils.isEmpty(content)) {
            SimpleToast.show("请输入问题描述")
            return
        }
        if (TextUtils.isEmpty(phone)) {
            SimpleToast.show("请输入手机号或QQ号")
            return
        }
        val picLayout = findViewById<PicturesPreviewer>(R.id.pic_layout)
        // With no pictures, compression is skipped and the form is sent at once with an empty
        // picture list.
        if (picLayout.paths.isNullOrEmpty()) {
            showProgressDialog()
            commit(emptyList())
            return
        }
        val source = picLayout.paths as MutableList<String>
        // Compression runs asynchronously. Its listener passes only the successfully compressed
        // paths to commit, and the progress dialog is shown right after the compression starts.
        Biscuit.with(this)
            .path(source)
            .listener { result ->
                commit(result.mSuccessPaths)
            }
            .build()
            .asyncCompress()
        showProgressDialog()
    }

    private fun commit(dataList: List<String>) {
        // The description and contact are read again here, so commit uses whatever the fields hold
        // when it runs.
        val content = findViewById<BottomLineEditText>(R.id.et_content).text.toString().trim()
        val phone = findViewById<EditText>(R.id.et_phone).text.toString().trim()
        // Maps the label to the server typeId: "1", "2" or "3". Any other value, including an
        // empty mType, falls back to "1".
        val type = when (mType) {
            "功能建议" -> {
                "1"
            }
            "功能异常" -> {
                "2"
            }
            "联系业务" -> {
                "3"
            }
            else -> {
                "1"
            }
        }
        val builder = MultipartBody.Builder()
            .setType(MultipartBody.FORM)
            .addFormDataPart("device", "2")
            .addFormDataPart("typeId", type)
            .addFormDataPart("content", content)
            .addFormDataPart("contact_way", phone)

        // Each existing file adds another repeated "pic" part holding a JPEG data-URI base64
        // string. Paths whose file is missing are skipped without notice.
        dataList.forEach {
            val file = File(it)
            if (file.exists()) {
                builder.addFormDataPart("pic", "data:image/jpeg;base64,${FileUtil.fileToBase64(file)}")
            }
        }
        mViewModel?.feedback(builder.build())
    }

    override fun startObserve() {
        super.startObserve()
        mViewModel?.apply {
            // Any value on data counts as a successful submission: the dialog closes, a toast
            // shows and the activity finishes.
            data.observe(this@FeedbackActivity) {
                dismissProgressDialog()
                SimpleToast.show("提交成功")
                finish()
            }
        }
    }

    override fun getContentView() = R.layout.activity_feedback

    override fun providerVMClass() = FeedbackViewModel::class.java
}
