/*
 * Lets the user write a question, choose from labels loaded by the view model and attach up to
 * three pictures, then sends it all as a multipart form. initData asks for the labels, and the
 * labelData observer rebuilds one toggle button per label. Each tap adds or removes that label's
 * id in ids. The submit button runs compress, which checks the text, joins the chosen ids and
 * compresses any pictures with Biscuit before commit builds the form for ask. The askData observer
 * closes the progress dialog and the screen.
 */
package com.milavel.medicine.ui.qa.activity

import com.milavel.base.utils.setBackgroundDividerEnabled
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.ViewGroup
import com.qmuiteam.qmui.util.QMUIViewHelper
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton
import com.seek.biscuit.Biscuit
import com.milavel.base.utils.SimpleToast
import com.milavel.base.utils.TDevice
import com.milavel.medicine.R
import com.milavel.medicine.config.BaseVMActivity
import com.milavel.medicine.ui.qa.bean.QALabel
import com.milavel.medicine.ui.qa.viewmodel.AskViewModel
import kotlinx.android.synthetic.main.activity_ask.*
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody
import java.io.File

/**
 * 咨询问题
 */
class AskActivity : BaseVMActivity<AskViewModel>() {

    /**
     * Ids of the selected labels, in the order they were tapped; compress joins them into the
     * labels field.
     */
    private val ids = mutableListOf<String>()
    /**
     * Ids of every label from the latest labelData emission, cleared and refilled on each
     * emission.
     */
    private val allIds = mutableListOf<String>()

    override fun getContentView() = R.layout.activity_ask

    override fun providerVMClass() = AskViewModel::class.java

    override fun initWidget() {
        super.initWidget()
        topbar?.let {
            it.setTitle("我要提问")
            it.setBackgroundDividerEnabled(false)
            it.addLeftBackImageButton().setOnClickListener {
                finish()
            }
            it.addRightTextButton("提交", QMUIViewHelper.generateViewId()).setOnClickListener {
                compress()
            }
        }
        pic_layout.setMaxSelectCount(3)
    }

    override fun initData() {
        super.initData()
        mViewModel?.getLabels()
    }

    override fun startObserve() {
        super.startObserve()
        mViewModel?.run {
            // Each emission replaces allIds and redraws all label buttons through freshLocal.
            labelData.observe(this@AskActivity) {
                allIds.clear()
                it.forEach { label -> allIds.add(label.id) }
                freshLocal(it)
            }
            // Hides the progress dialog that compress showed before submitting.
            askData.observe(this@AskActivity) {
                dismissProgressDialog()
                SimpleToast.show("提交成功")
                finish()
            }
        }
    }

    fun addItem(value: QALabel, params: ViewGroup.LayoutParams) {
        // Inflated without a parent, so its layout params come from the addView call below.
        val text = LayoutInflater.from(this).inflate(R.layout.item_list_feedback_label, null, false) as QMUIRoundButton
        text.text = value.name
        text.tag = value.id
        // toggles the label's selection state
        text.setOnClickListener { v ->
            if (ids.contains(v.tag)) {
                ids.remove(v.tag)
                v.isSelected = false
            } else {
                ids.add(v.tag as String)
                v.isSelected = true
            }
        }
        layout_label.addView(text, params)
    }

    fun freshLocal(list: List<QALabel>) {
        // Clearing first keeps repeated label emissions from stacking duplicate buttons; one
        // margin object is shared by every button.
        layout_label.removeAllViews()
        val margin = ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        // Left 0, top 5dp, right 10dp, bottom 5dp.
        margin.setMargins(0, TDevice.dipToPx(resources, 5f), TDevice.dipToPx(resources, 10f), TDevice.dipToPx(resources, 5f))
        list.forEach { addItem(it, margin) }
    }

    private fun compress() {
        val content = et_content.text.toString().trim()
        val paths = pic_layout.paths
        // The text is trimmed first, so input made only of whitespace is rejected too.
        if (TextUtils.isEmpty(content)) {
            SimpleToast.show("请输入您要提问的问题！")
            et_content.requestFocus()
            return
        }
        var labels = ""
        if (ids.isNotEmpty()) {
            val sb = StringBuilder()
            ids.forEach {
                sb.append(it).append("|")
            }
            // Drops the trailing separator: ids ["3","7"] build "3|7|", which becomes "3|7"; with
            // no selection, labels stays "".
            sb.deleteCharAt(sb.length - 1)
            labels = sb.toString()
        }
        // Pictures are optional here: with none, the form is sent at once with an empty list.
        if (paths.isNullOrEmpty()) {
            showProgressDialog()
            commit(content, labels, mutableListOf())
        } else {
            Biscuit.with(this)
                    .path(paths)
                    .listener {
                        // Biscuit calls this when asynchronous compression ends, and only the
                        // paths it compressed successfully are uploaded.
                        commit(content, labels, it.mSuccessPaths)
                    }
                    .build()
                    .asyncCompress()
            showProgressDialog()
        }
    }

    private fun commit(content: String, labels: String, list: List<String>?) {
        val builder = MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("content", content).addFormDataPart("labels", if (TextUtils.isEmpty(labels)) "" else labels)
        list?.run {
            if (this.isNotEmpty()) {
                forEach {
                    // Empty path strings are skipped.
                    if (TextUtils.isEmpty(it)) return@forEach
                    val file = File(it)
                    // Every picture goes under the same repeated field name picArr[].
                    builder.addFormDataPart("picArr[]", file.name, file.asRequestBody("image/*".toMediaTypeOrNull()))
                }
            }
        }
        mViewModel?.ask(builder.build())
    }
}
