/*
 * Collects a consultation text of up to 200 characters and submits it through FeedbackViewModel.
 * The type string comes from the launch bundle under "param". The submit button checks the text,
 * shows a progress dialog and builds a multipart form. The observer on the view model's data then
 * closes the dialog and the screen once a result is posted.
 */
package com.milavel.medicine.ui.shop.activity

import com.milavel.base.utils.setBackgroundDividerEnabled
import android.os.Bundle
import android.text.TextUtils
import android.widget.TextView
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.milavel.base.utils.SimpleToast
import com.milavel.base.view.BottomLineEditText
import com.milavel.medicine.R
import com.milavel.medicine.config.BaseVMActivity
import com.milavel.medicine.ui.user.viewmodel.FeedbackViewModel
import okhttp3.MultipartBody

class DrugConsultActivity : BaseVMActivity<FeedbackViewModel>() {

    private var type: String = ""

    override fun initBundle(bundle: Bundle?): Boolean {
        // A missing bundle or key leaves type as an empty string, and the form still sends it as
        // its type field.
        type = bundle?.getString("param") ?: ""
        return super.initBundle(bundle)
    }

    override fun initWidget() {
        super.initWidget()
        val topBar = findViewById<QMUITopBarLayout>(R.id.topbar)
        topBar?.apply {
            setTitle("立即咨询")
            setBackgroundDividerEnabled(false)
            addLeftBackImageButton().setOnClickListener {
                finish()
            }
        }

        findViewById<BottomLineEditText>(R.id.et_content).setMaxCount(200)

        findViewById<TextView>(R.id.tvSubmit)?.setOnClickListener {
            compress()
        }
    }

    private fun compress() {
        // Text made only of whitespace counts as empty after trim, so no dialog is shown and no
        // request is made.
        if (TextUtils.isEmpty(findViewById<BottomLineEditText>(R.id.et_content).text.toString().trim())) {
            SimpleToast.show("请输入咨询内容")
            return
        }
        showProgressDialog()
        commit()
    }

    private fun commit() {
        val message = findViewById<BottomLineEditText>(R.id.et_content).text.toString().trim()
        // The content is read again and trimmed here, so the form carries the same non-blank text
        // that passed the check in compress.
        val builder = MultipartBody.Builder().setType(MultipartBody.FORM)
        builder.addFormDataPart("device", "2")
        builder.addFormDataPart("type", type)
        builder.addFormDataPart(
            "content",
            message
        )
        mViewModel?.feedback(builder.build())
    }


    override fun startObserve() {
        super.startObserve()
        // Any emitted value is treated as success: the dialog closes, a toast shows and the screen
        // finishes.
        mViewModel?.data?.observe(this) {
            dismissProgressDialog()
            SimpleToast.show("提交成功")
            finish()
        }
    }

    override fun providerVMClass(): Class<FeedbackViewModel> = FeedbackViewModel::class.java

    override fun getContentView(): Int = R.layout.activity_drug_consult
}
