/*
 * Collects an identity card number and photos of the card's two sides for one doctor, then uploads
 * them as a multipart form through DoctorEnterVIewModel. The doctor id comes from the launching
 * bundle. Each card image view opens a single-image picker through selectPhoto, which stores the
 * chosen path in justPath or backPath for commit to read later. After commit sends the form, a
 * signData emission opens WebActivity with the returned value and closes this screen, while a
 * signClose emission only closes it.
 */
package com.milavel.medicine.ui.doctor.activity

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.widget.EditText
import android.widget.ImageView
import androidx.lifecycle.Observer
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton
import com.milavel.base.utils.GlideUtitls
import com.milavel.base.utils.IDCardCheck
import com.milavel.base.utils.SimpleToast
import com.milavel.medicine.R
import com.milavel.medicine.WebActivity
import com.milavel.medicine.config.BaseVMActivity
import com.milavel.medicine.ui.doctor.viewmodel.DoctorEnterVIewModel
import java.io.File
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody

/**
 * description:  医生签约
 */
class DoctorSignActivity : BaseVMActivity<DoctorEnterVIewModel>() {

    /**
     * Read from the bundle key "param" and sent as the form part "id"; initBundle rejects an empty
     * value.
     */
    private var doctor_id: String = ""

    /**
     * Paths of the chosen front and back card images, set only by selectPhoto. An empty string
     * means no image was picked yet, and commit stops on that.
     */
    var justPath = ""
    var backPath = ""

    override fun initBundle(bundle: Bundle?): Boolean {
        doctor_id = bundle?.getString("param") ?: ""
        // Because && short-circuits, an empty id returns false without calling super.initBundle.
        return doctor_id.isNotEmpty() && super.initBundle(bundle)
    }


    override fun initWidget() {
        super.initWidget()

        val topBar = findViewById<QMUITopBarLayout>(R.id.topbar)
        topBar.setTitle("签约")
        topBar.addLeftBackImageButton().setOnClickListener {
            finish()
        }

        findViewById<ImageView>(R.id.ivCardJust).setOnClickListener {
            selectPhoto(1)
        }

        findViewById<ImageView>(R.id.ivCardBack).setOnClickListener {
            selectPhoto(2)
        }

        findViewById<QMUIRoundButton>(R.id.bt_commit).setOnClickListener {
            commit()
        }
    }

    /**
     * Code 1 fills the front slot (ivCardJust and justPath), and every other code fills the back
     * slot. The picker is asked for one image, so only it[0] is used. An empty result leaves the
     * earlier path and preview as they were.
     */
    fun selectPhoto(code: Int) {
        GlideUtitls.selectImg(this, 1, emptyList()) {
            if (it.isNotEmpty()) {
                if (code == 1) {
                    justPath = it[0]
                    GlideUtitls.loadPhoto(
                        this@DoctorSignActivity,
                        findViewById<ImageView>(R.id.ivCardJust),
                        justPath,
                        false
                    )
                } else {
                    backPath = it[0]
                    GlideUtitls.loadPhoto(
                        this@DoctorSignActivity,
                        findViewById<ImageView>(R.id.ivCardBack),
                        backPath,
                        false
                    )
                }
            }
        }
    }

    override fun startObserve() {
        super.startObserve()
        mViewModel.apply {
            // Fires after doctorSign succeeds. It closes the dialog opened in commit and passes
            // the emitted value as the second argument of WebActivity.Params. It then finishes, so
            // pressing back from the web page does not return to this form.
            signData.observe(this@DoctorSignActivity, Observer {
                dismissProgressDialog()
                val param = WebActivity.Params("签约", it)
                Intent(this@DoctorSignActivity, WebActivity::class.java).apply {
                    putExtra("param", param)
                    startActivity(this)
                }
                finish()
            })

            signClose.observe(this@DoctorSignActivity, Observer {
                finish()
            })
        }
    }

    /**
     * The checks run in order: card number present, card number format, front photo, back photo.
     * The first check that fails shows a toast and returns before the progress dialog appears, so
     * no request is built.
     */
    private fun commit() {
        val number = findViewById<EditText>(R.id.et_card).text.toString().trim()
        if (TextUtils.isEmpty(number)) {
            findViewById<EditText>(R.id.et_card).requestFocus()
            SimpleToast.show("请输入身份证号")
            return
        }
        if (!IDCardCheck.validateCard(number)) {
            findViewById<EditText>(R.id.et_card).requestFocus()
            SimpleToast.show("请检查身份证号是否正确")
            return
        }

        if (TextUtils.isEmpty(justPath)) {
            SimpleToast.show("请上传人像面照片")
            return
        }

        if (TextUtils.isEmpty(backPath)) {
            SimpleToast.show("请上传国徽面照片")
            return
        }

        showProgressDialog()

        val bodyBuilder = MultipartBody.Builder().setType(MultipartBody.FORM)
            .addFormDataPart("id", doctor_id)
            .addFormDataPart("card_id", number)

        val file1 = File(justPath)
        bodyBuilder.addFormDataPart("type1", file1.name, file1.asRequestBody("image/*".toMediaTypeOrNull()))

        val file2 = File(backPath)
        bodyBuilder.addFormDataPart("type2", file2.name, file2.asRequestBody("image/*".toMediaTypeOrNull()))

        // The response is not returned here; it arrives through the signData or signClose
        // observers set up in startObserve.
        mViewModel.doctorSign(bodyBuilder.build())
    }

    override fun getContentView(): Int {
        return R.layout.activity_doctor_sign
    }

    override fun providerVMClass(): Class<DoctorEnterVIewModel>? {
        return DoctorEnterVIewModel::class.java
    }
}
