/*
 * Lets a user write an article with a title, a description, up to nine pictures, optional labels
 * and an "original" flag, and upload it as a multipart form. initData asks the view model for
 * labels, and startObserve draws each emission as a row of toggle buttons through freshLocal and
 * addItem. Tapping a button adds or removes its id in ids, while toggle flips isOriginal; commit
 * reads both only when the form is sent. The submit button runs compress, which checks the fields,
 * compresses the non-GIF images in the background and then calls commit. The view model's
 * articleData emission closes the progress dialog and finishes the screen.
 */
package com.milavel.medicine.ui.doctor.activity

import com.milavel.base.utils.setBackgroundDividerEnabled
import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.lifecycle.Observer

import com.qmuiteam.qmui.util.QMUIViewHelper
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton
import com.seek.biscuit.Biscuit
import com.milavel.base.config.AccountHelper
import com.milavel.base.utils.SimpleToast
import com.milavel.base.utils.TDevice
import com.milavel.medicine.R
import com.milavel.medicine.config.BaseVMActivity
import com.milavel.medicine.ui.doctor.viewmodel.PublishViewModoel
import com.milavel.medicine.ui.qa.bean.QALabel

import java.io.File

import kotlinx.android.synthetic.main.activity_doctor_publish_article.*

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody

class PublishArticleActivity : BaseVMActivity<PublishViewModoel>() {
    /**
     * Starts false, is flipped only by toggle, and is sent as is_original "1" or "0".
     */
    private var isOriginal = false
    /**
     * Ids of the selected labels in tap order; addItem's click handler keeps it up to date and
     * compress joins it.
     */
    private val ids = mutableListOf<String>()

    override fun getContentView() = R.layout.activity_doctor_publish_article

    override fun providerVMClass() = PublishViewModoel::class.java

    override fun initWidget() {
        super.initWidget()
        topbar?.let {
            it.setTitle("发布文章")
            it.setBackgroundDividerEnabled(true)
            it.addLeftBackImageButton().setOnClickListener {
                finish()
            }
            it.addRightTextButton("提交审核", QMUIViewHelper.generateViewId())
                    .setOnClickListener {
                        compress()
                    }
        }
        // Caps the picture picker at nine images.
        pic_layout.setMaxSelectCount(9)
        iv_original.setOnClickListener {
            toggle()
        }
    }

    override fun initData() {
        super.initData()
        mViewModel?.getLabels()
    }

    /**
     * The icon is chosen from the old value before the flip, so when false it shows the open icon
     * and becomes true.
     */
    private fun toggle() {
        if (isOriginal) {
            iv_original.setImageResource(R.mipmap.ic_user_push_close)
        } else {
            iv_original.setImageResource(R.mipmap.ic_user_putsh_open)
        }
        isOriginal = !isOriginal
    }

    override fun startObserve() {
        super.startObserve()
        mViewModel?.let {
            // Every emission clears and rebuilds the whole label row.
            it.labelData.observe(this, Observer { list ->
                freshLocal(list)
            })
            // The payload is not read; any emission counts as a successful upload.
            it.articleData.observe(this, Observer { pic ->
                dismissProgressDialog()
                SimpleToast.show("提交成功")
                finish()
            })
        }
    }

    /**
     * The label id is kept in the button's tag, so the shared click handler can read it back
     * without a lookup.
     */
    fun addItem(value: QALabel, params: ViewGroup.LayoutParams) {
        val view = LayoutInflater.from(this)
                .inflate(R.layout.item_list_feedback_label, null, false) as QMUIRoundButton
        view.text = value.name
        view.tag = value.id
        view.setOnClickListener {
            if (ids.contains(it.tag)) {
                ids.remove(it.tag)
                it.isSelected = false
            } else {
                // The cast requires the label id to be a String.
                ids.add(it.tag as String)
                it.isSelected = true
            }
        }
        layout_label.addView(view, params)
    }

    fun freshLocal(list: List<QALabel>) {
        layout_label.removeAllViews()
        // One params object is shared by every button: 0 left, 5dp top, 10dp right, 5dp bottom.
        val params = ViewGroup.MarginLayoutParams(ViewGroup.MarginLayoutParams.WRAP_CONTENT, ViewGroup.MarginLayoutParams.WRAP_CONTENT)
        params.setMargins(0, TDevice.dipToPx(resources, 5f), TDevice.dipToPx(resources, 10f), TDevice.dipToPx(resources, 5f))
        list.forEach {
            addItem(it, params)
        }
    }

    /**
     * The checks run in order (title, description, pictures), and the first failure shows a toast
     * and stops the submit.
     */
    private fun compress() {
        val content = et_content.text.toString().trim()
        val title = et_title.text.toString().trim()
        val paths = pic_layout.paths
        when {
            title.isNullOrEmpty() -> {
                SimpleToast.show("请输入文章标题！")
                et_title.requestFocus()
            }
            content.isNullOrEmpty() -> {
                SimpleToast.show("请输入描述")
                et_content.requestFocus()
            }
            paths.isNullOrEmpty() -> {
                SimpleToast.show("请上传至少一张图片")
            }
            else -> {
                // Joins the selected ids with "|", so ["3","7"] becomes "3|7" after deleteCharAt
                // drops the trailing bar; with no selection it stays "".
                var ids_ = ""
                if (ids.isNotEmpty()) {
                    val buffer = StringBuilder()
                    ids.forEach {
                        buffer.append(it).append("|")
                    }
                    buffer.deleteCharAt(buffer.length - 1)
                    ids_ = buffer.toString()
                }
                // GIFs are uploaded as they are; other images are compressed first
                val result = mutableListOf<String>()
                // Holds the paths to be compressed, while result already holds the GIFs.
                val reaults = mutableListOf<String>()
                paths.forEach {
                    if (it.endsWith(".gif")) {
                        result.add(it)
                    } else {
                        reaults.add(it)
                    }
                }
                if (reaults.size > 0) {
                    // commit runs inside the callback, so only successful outputs are uploaded,
                    // after the GIF paths.
                    Biscuit.with(this).path(reaults)
                            .listener {
                                result.addAll(it.mSuccessPaths)
                                commit(content, ids_, result)
                            }
                            .build()
                            .asyncCompress()
                    // The dialog is shown after the background compression has started;
                    // articleData dismisses it.
                    showProgressDialog()
                } else {
                    showProgressDialog()
                    commit(content, ids_, result)
                }
            }
        }
    }

    /**
     * Builds the form from the trimmed title, the user id, the original flag and the joined
     * labels, plus one img[] part for each non-empty path.
     */
    private fun commit(content: String, ids: String, list: List<String>) {
        var body = MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("content", content)
                .addFormDataPart("title", et_title.text.toString().trim())
                .addFormDataPart("puid", AccountHelper.getUserId())
                .addFormDataPart("is_original", if (isOriginal) "1" else "0")
                .addFormDataPart("labels", if (ids.isNullOrEmpty()) "" else ids)
        if (list != null && list.isNotEmpty()) {
            list.forEach {
                if (it.isNotEmpty()) {
                    val file = File(it)
                    body.addFormDataPart("img[]", file.name, file.asRequestBody("image/*".toMediaTypeOrNull()))
                }
            }
        }
        // The result arrives through articleData, which startObserve handles.
        mViewModel?.publishArticle(body.build())
    }
}
