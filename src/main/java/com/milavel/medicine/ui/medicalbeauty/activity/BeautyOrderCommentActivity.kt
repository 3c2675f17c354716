/*
 * Collects ratings and optional text and photos for one order, then posts them as a multipart
 * form. The order's item data arrives as a serializable OrderCommentParam, and initBundle returns
 * false without it. The release button runs checkCommit, which validates the three ratings, fills
 * in default text, compresses any picked photos and then calls commit. commit assembles the form
 * and hands it to the view model. The progress dialog stays up from submission until
 * orderCommentResp emits; the observer then shows a toast and closes the screen.
 */
package com.milavel.medicine.ui.medicalbeauty.activity

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.RatingBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.makeramen.roundedimageview.RoundedImageView
import com.seek.biscuit.Biscuit
import com.milavel.base.utils.GlideUtitls
import com.milavel.base.utils.SimpleToast
import com.milavel.base.utils.StringUtils
import com.milavel.base.view.PicturesPreviewer
import com.milavel.medicine.R
import com.milavel.medicine.config.BaseVMActivity
import com.milavel.medicine.ui.medicalbeauty.viewmodel.BeautyOrderViewModel
import java.io.File
import java.io.Serializable
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody

class BeautyOrderCommentActivity : BaseVMActivity<BeautyOrderViewModel>(), View.OnClickListener {
    /**
     * Nullable because it is filled from the bundle, so later reads use safe calls.
     */
    var mParams: OrderCommentParam? = null
    var hintName: String = "1"//是否匿名 1不匿名，2匿名（默认1）
    override fun getContentView(): Int {
        return R.layout.activity_beauty_order_comment_layout

    }

    override fun initBundle(bundle: Bundle?): Boolean {
        mParams = bundle?.getSerializable("param") as? OrderCommentParam
        if (mParams == null) {
            return false
        }
        return super.initBundle(bundle)
    }

    override fun initWidget() {
        super.initWidget()
        findViewById<ImageView>(R.id.ivBack).setOnClickListener(this)
        findViewById<TextView>(R.id.releaseBtn).setOnClickListener(this)
        findViewById<ConstraintLayout>(R.id.serviceLayout).setOnClickListener(this)
        findViewById<ImageView>(R.id.hintNameIv).setOnClickListener(this)
        // The picker allows at most three images, which bounds the number of "pic[]" parts that
        // commit adds.
        findViewById<PicturesPreviewer>(R.id.picLayout).setMaxSelectCount(3)
        findViewById<EditText>(R.id.commentEdt).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                // The counter shows the current length over 150, so 12 characters gives "12/150".
                // A null Editable counts as 0.
                findViewById<TextView>(R.id.edtCountTv).setText(String.format("%d/150", s?.length ?: 0))
            }

        })
    }

    override fun initData() {
        super.initData()
        GlideUtitls.loadPhoto(this, findViewById<RoundedImageView>(R.id.shopImg), StringUtils.getPhoto(mParams?.itemPic), false)
        findViewById<TextView>(R.id.shopName).setText(mParams?.itemName)
        findViewById<TextView>(R.id.orderPrice).setText(String.format("订单金额 ¥%s", mParams?.orderPrice))
    }

    override fun startObserve() {
        super.startObserve()
        mViewModel.orderCommentResp.observe(this) {
            dismissProgressDialog()
            SimpleToast.show("评价成功！")
            finish()
        }
    }

    override fun providerVMClass(): Class<BeautyOrderViewModel>? {
        return BeautyOrderViewModel::class.java
    }

    override fun onClick(v: View?) {
        // Each branch compares the clicked view with a fresh lookup of the same id. View equality
        // is identity, so only the exact registered views match.
        when (v) {
            findViewById<ImageView>(R.id.ivBack) -> finish()
            findViewById<TextView>(R.id.releaseBtn) -> checkCommit()
            findViewById<ConstraintLayout>(R.id.serviceLayout) -> {
                val intent = Intent(this, ServiceShopDetailActivity::class.java)
                intent.putExtra("itemId", mParams?.itemId)
                startActivity(intent)
            }
            findViewById<ImageView>(R.id.hintNameIv) -> {
                // The value flips between "1" and "2" and the icon changes with it. commit sends
                // the value unchanged as the "ni" form field.
                if (hintName == "1") {
                    hintName = "2"
                    findViewById<ImageView>(R.id.hintNameIv).setImageResource(R.mipmap.ic_user_putsh_open)
                } else {
                    hintName = "1"
                    findViewById<ImageView>(R.id.hintNameIv).setImageResource(R.mipmap.ic_tagger_close_white)
                }
            }
        }
    }

    private fun checkCommit() {
        // Each rating is doubled and truncated to an int, so 3.5 stars becomes 7 and 2.0 becomes
        // 4. An untouched bar gives 0 and fails the check below.
        val serviceAttitude = (findViewById<RatingBar>(R.id.ratingBarServiceAttitude).rating * 2).toInt()
        val medicalEnvironment = (findViewById<RatingBar>(R.id.ratingBarMedicalEnvironment).rating * 2).toInt()
        val physicianTechnology = (findViewById<RatingBar>(R.id.ratingBarPhysicianTechnology).rating * 2).toInt()
        var content = findViewById<EditText>(R.id.commentEdt).text.toString().trim()

        if (serviceAttitude <= 0) {
            SimpleToast.show("请评价服务态度")
            return
        }
        if (medicalEnvironment <= 0) {

            SimpleToast.show("请评价医疗环境")
            return
        }
        if (physicianTechnology <= 0) {
            SimpleToast.show("请评价医师技术")
            return
        }
        // Empty text is not an error; a fixed default string is sent in its place.
        if (content.isEmpty()) {
            content = "对方未发表文字评价,系统默认好评!"
        }
        val selectPaths = findViewById<PicturesPreviewer>(R.id.picLayout).paths
        // With no photos, the form is sent right away with an empty list and compression is
        // skipped.
        if (selectPaths.isNullOrEmpty()) {
            showProgressDialog()
            commit(content, serviceAttitude.toString(), medicalEnvironment.toString(), physicianTechnology.toString(), mutableListOf())
            return
        }
        // Only successfully compressed paths are uploaded; files that fail compression are dropped
        // without notice. The progress dialog stays up until the observer dismisses it.
        showProgressDialog()
        Biscuit.with(this)
            .path(selectPaths)
            .listener {
                // This runs after compression finishes. The ratings and text it sends are the
                // values captured when release was tapped, not re-read.
                commit(content, serviceAttitude.toString(), medicalEnvironment.toString(), physicianTechnology.toString(), it.mSuccessPaths)
            }
            .build()
            .asyncCompress()
    }

    private fun commit(content: String, serviceAttitude: String, medicalEnvironment: String, physicianTechnology: String, successPaths: MutableList<String>) {
        // The scores are sent as strings under ser_sorce, env_sorce and doc_sorce, in the same
        // order as the three rating bars.
        val builder = MultipartBody.Builder()
            .setType(MultipartBody.FORM)
            .addFormDataPart("content", content)
            .addFormDataPart("ser_sorce", serviceAttitude)
            .addFormDataPart("env_sorce", medicalEnvironment)
            .addFormDataPart("doc_sorce", physicianTechnology)
        // A null param yields an empty order number, so the field is still present in the form.
        builder.addFormDataPart("order_num", mParams?.orderNum ?: "")
        builder.addFormDataPart("ni", hintName)
        successPaths.forEach {
            // Blank paths are skipped, so no empty file part is attached.
            if (TextUtils.isEmpty(it)) {
                return@forEach
            }
            val file = File(it)
            // Every photo shares the "pic[]" field name and is sent under its own file name with a
            // generic image media type.
            builder.addFormDataPart("pic[]", file.name, file.asRequestBody("image/*".toMediaTypeOrNull()))
        }
        mViewModel.commentOrder(builder.build())
    }

    /**
     * Carries the item id, name, picture, price and order number through the Intent bundle. It
     * must stay Serializable so that getSerializable in initBundle can restore it.
     */
    class OrderCommentParam(
        val itemId: String,
        val itemName: String,
        val itemPic: String,
        val orderPrice: String,
        val orderNum: String
    ) : Serializable

}
