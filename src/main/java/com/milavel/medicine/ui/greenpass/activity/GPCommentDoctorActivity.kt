/*
 * Lets the user rate a doctor for a given order and post the review. The launch bundle must carry
 * both an order code and a doctor id. The doctor id is used to load and show the doctor's details.
 * On submit, three star bars are turned into integer scores and checked, and any chosen pictures
 * are compressed before the form is built. The multipart form goes to the view model, and the
 * screen closes once commitData reports success.
 */
package com.milavel.medicine.ui.greenpass.activity

import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View

import androidx.lifecycle.Observer

import com.seek.biscuit.Biscuit
import com.milavel.base.utils.GlideUtitls
import com.milavel.base.utils.SimpleToast
import com.milavel.base.utils.StringUtils
import com.milavel.medicine.R
import com.milavel.medicine.config.BaseVMActivity
import com.milavel.medicine.ui.user.viewmodel.CommentDoctorViewModel

import java.io.File

import kotlinx.android.synthetic.main.activity_gp_comment_doctor_layout.*

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody

class GPCommentDoctorActivity : BaseVMActivity<CommentDoctorViewModel>(), View.OnClickListener {

    /**
     * Both values come from the launch bundle and stay unchanged afterwards; orderCode goes into
     * the posted form and doctorId is used to load the detail.
     */
    var orderCode = ""
    var doctorId = ""

    override fun initBundle(bundle: Bundle?): Boolean {
        orderCode = bundle?.getString("orderCode") ?: ""
        doctorId = bundle?.getString("doctorId") ?: ""
        // If either key is absent or empty, false is returned without calling super.
        if (orderCode.isEmpty() || doctorId.isEmpty()) {
            return false;
        }
        return super.initBundle(bundle)
    }

    override fun initWidget() {
        super.initWidget()
        ivBack.setOnClickListener(this)
        releaseBtn.setOnClickListener(this)
        picLayout.setMaxSelectCount(3)
        commentEdt.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // Counts the characters currently typed, so 15 characters show as "15/200";
                // nothing here stops input beyond 200.
                edtCountTv.text = "${s?.length ?: 0}/200";
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })
    }

    override fun initData() {
        super.initData()
        showProgressDialog()
        // The dialog shown here is dismissed by the detailData observer when the doctor detail
        // arrives.
        mViewModel.getDetail(doctorId)
    }

    override fun startObserve() {
        super.startObserve()
        mViewModel.detailData.observe(this, Observer { bean ->
            dismissProgressDialog()
            bean.run {
                GlideUtitls.loadPhoto(this@GPCommentDoctorActivity, doctorHeadImg, StringUtils.getPhoto(pic), true)
                doctorName.text = username
                doctorPost.text = bean.title
                doctorHospital.text = hospital_name
                doctorDepartment.text = department_name
                // The grade is halved for the star bar, so a grade of 8 fills 4 stars, while the
                // label shows the unhalved grade.
                ratingBar.rating = grade.div(2F)
                ratingBarValue.text = "${grade}分"
            }
        })
        // A successful post dismisses the dialog shown in commit and closes the screen.
        mViewModel.commitData.observe(this, Observer { bean ->
            dismissProgressDialog()
            SimpleToast.show("发布成功！")
            finish()
        })
    }

    override fun onClick(v: View?) {
        if (v == ivBack) {
            finish()
        } else if (v == releaseBtn) {
            checkCommit()
        }
    }

    /**
     * 检验输入
     */
    private fun checkCommit() {
        // Each bar's rating is doubled and truncated, so 3.5 stars gives 7; an untouched bar gives
        // 0 and fails the checks below.
        val score1 = (ratingBarProfession.rating * 2).toInt()
        val score2 = (ratingBarCommunication.rating * 2).toInt()
        val score3 = (ratingBarService.rating * 2).toInt()
        var content = commentEdt.text.toString().trim()

        if (score1 <= 0) {
            SimpleToast.show("请评价医生专业知识");
            return
        }
        if (score2 <= 0) {
            SimpleToast.show("请评价医生沟通能力")
            return
        }
        if (score3 <= 0) {
            SimpleToast.show("请评价医生服务态度")
            return
        }
        // An empty or blank comment is replaced by a fixed default text, so the posted content is
        // never empty.
        if (content.isEmpty()) {
            content = "对方未发表文字评价,系统默认好评!"
        }
        picLayout.getPaths().run {
            if (isNullOrEmpty()) {
                // With no pictures selected, the form is posted at once with an empty picture
                // list.
                commit(content, score1.toString(), score2.toString(), score3.toString(), mutableListOf())
            } else {
                // Pictures are compressed first and the upload starts from the callback; only
                // paths that compressed successfully are sent. The progress dialog stays up from
                // here until the result arrives.
                showProgressDialog()
                Biscuit.with(this@GPCommentDoctorActivity)
                    .path(this)
                    .listener { result ->
                        commit(
                            content,
                            score1.toString(),
                            score2.toString(),
                            score3.toString(),
                            result.mSuccessPaths
                        )
                    }.build().asyncCompress()
            }
        }
    }

    /**
     * Builds the multipart form from the text, the three scores and the order code, then hands it
     * to the view model; the result comes back through commitData.
     */
    private fun commit(content: String, zhuanye: String, goutong: String, service: String, paths: MutableList<String>?) {
        val builder = MultipartBody.Builder().setType(MultipartBody.FORM)
            .addFormDataPart("content", content)
            .addFormDataPart("specVal", zhuanye)
            .addFormDataPart("commVal", goutong)
            .addFormDataPart("serVal", service)
            .addFormDataPart("orderCode", orderCode)

        // A checked box sends "2" for isAnonymity and an unchecked one sends "1".
        if (hintName.isChecked) {
            builder.addFormDataPart("isAnonymity", "2")
        } else {
            builder.addFormDataPart("isAnonymity", "1")
        }

        if (paths != null && paths.isNotEmpty()) {
            paths.forEach { item ->
                if (!TextUtils.isEmpty(item)) {
                    File(item).run {
                        builder.addFormDataPart("pic[]", name, this.asRequestBody("image/*".toMediaTypeOrNull()))
                    }
                }
            }
        }

        showProgressDialog()
        mViewModel?.comment(builder.build())
    }

    override fun getContentView(): Int = R.layout.activity_gp_comment_doctor_layout

    override fun providerVMClass(): Class<CommentDoctorViewModel> = CommentDoctorViewModel::class.java
}
