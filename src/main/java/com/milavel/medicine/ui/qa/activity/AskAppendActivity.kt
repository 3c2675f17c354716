/*
 * Adds extra text and pictures to an existing question, whose id comes from the bundle key
 * "param". initBundle stores the id, the submit button runs compress, which requires both text and
 * at least one picture, and Biscuit's compressed paths go to commit, which posts a multipart form
 * through supplyAsk. When askData emits, the screen hides the progress dialog, posts a
 * QARefreshEvent on the default EventBus, shows a toast and closes.
 */
package com.milavel.medicine.ui.qa.activity

import com.milavel.base.utils.setBackgroundDividerEnabled
import android.os.Bundle
import android.text.TextUtils
import com.qmuiteam.qmui.util.QMUIViewHelper
import com.seek.biscuit.Biscuit
import com.milavel.base.utils.SimpleToast
import com.milavel.medicine.R
import com.milavel.medicine.config.BaseVMActivity
import com.milavel.medicine.ui.qa.bean.QARefreshEvent
import com.milavel.medicine.ui.qa.viewmodel.AskViewModel
import kotlinx.android.synthetic.main.activity_supply_ask.*
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody
import org.greenrobot.eventbus.EventBus
import java.io.File

/**
 * 补充问题
 */
class AskAppendActivity : BaseVMActivity<AskViewModel>() {

    /**
     * Set in initBundle; commit sends it as the id field.
     */
    private lateinit var mId: String

    override fun getContentView() = R.layout.activity_supply_ask

    override fun providerVMClass() = AskViewModel::class.java

    override fun initBundle(bundle: Bundle?): Boolean {
        // A missing bundle or key becomes "", which the check below rejects by returning false to
        // the base class.
        mId = bundle?.getString("param") ?: ""
        if (TextUtils.isEmpty(mId)) {
            SimpleToast.show("ID IS NULL")
            return false
        }
        return super.initBundle(bundle)
    }

    override fun initWidget() {
        super.initWidget()
        topbar?.let {
            it.setTitle("补充问题")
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

    override fun startObserve() {
        super.startObserve()
        mViewModel?.run {
            askData.observe(this@AskAppendActivity) {
                dismissProgressDialog()
                // Lets EventBus subscribers know a question changed so they can reload.
                EventBus.getDefault().post(QARefreshEvent())
                SimpleToast.show("提交成功")
                finish()
            }
        }
    }

    private fun compress() {
        val content = et_content.text.toString().trim()
        val paths = pic_layout.paths
        if (TextUtils.isEmpty(content)) {
            SimpleToast.show("请输入您要补充的问题！")
            et_content.requestFocus()
            return
        }
        // Unlike asking a question, pictures are required here; without them nothing is sent.
        if (paths.isNullOrEmpty()) {
            SimpleToast.show("请上传图片")
        } else {
            Biscuit.with(this)
                    .path(paths)
                    .listener {
                        // Only successfully compressed paths are passed on.
                        commit(content, it.mSuccessPaths)
                    }
                    .build()
                    .asyncCompress()
            showProgressDialog()
        }
    }

    private fun commit(content: String, list: List<String?>) {
        // The id field names the question being supplemented.
        val builder = MultipartBody.Builder().setType(MultipartBody.FORM).addFormDataPart("id", mId)
                .addFormDataPart("content", content)
        list.run {
            if (this.isNotEmpty()) {
                forEach {
                    // Null or empty paths are skipped.
                    if (it?.isNotEmpty() == true) {
                        val file = File(it)
                        builder.addFormDataPart("picArr[]", file.name, file.asRequestBody("image/*".toMediaTypeOrNull()))
                    }
                }
            }
        }
        // Sends the form through supplyAsk, not ask.
        mViewModel?.supplyAsk(builder.build())
    }
}
