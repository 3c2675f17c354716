/*
 * Collects a refund request for the order passed in through the bundle and submits it as a
 * multipart form through BeautyOrderViewModel. initBundle refuses to open the screen without an
 * order detail, and initData fills the item summary and the fixed refund amount from it. The user
 * picks a reason from a checkable dialog and types a description. On submit, commitCheck validates
 * both, compresses any chosen pictures asynchronously with Biscuit, then commit builds the form.
 * The observed orderRefundResp closes the progress dialog and the screen, and currentSelect
 * carries the chosen reason from the dialog into the form.
 */
package com.milavel.medicine.ui.medicalbeauty.activity

import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.TextView

import com.makeramen.roundedimageview.RoundedImageView
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.qmuiteam.qmui.widget.dialog.QMUIDialog.CheckableDialogBuilder
import com.seek.biscuit.Biscuit
import com.milavel.base.utils.GlideUtitls
import com.milavel.base.utils.SimpleToast
import com.milavel.base.utils.StringUtils
import com.milavel.base.view.PicturesPreviewer
import com.milavel.medicine.R
import com.milavel.medicine.config.BaseVMActivity
import com.milavel.medicine.ui.medicalbeauty.bean.BeautyOrderDetail
import com.milavel.medicine.ui.medicalbeauty.viewmodel.BeautyOrderViewModel
import com.milavel.medicine.view.PriceTextView

import java.io.File

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody

class BeautyOrderRefundActivity : BaseVMActivity<BeautyOrderViewModel>(), View.OnClickListener {

    /**
     * Order being refunded; set only from the "param" extra and never null once initBundle has
     * returned true.
     */
    var mDetail: BeautyOrderDetail? = null
    private var selectDoctorDialog: CheckableDialogBuilder? = null
    /**
     * Fixed refund reasons shown in the dialog; the tapped entry is copied verbatim into
     * currentSelect, and its position is used to pre-check the dialog.
     */
    private val selectDoctorList = arrayOf(
        "买多了/买错了",
        "计划有变，没时间消费",
        "评价不好",
        "后悔了不想要了",
        "商家说不接待该商品服务",
        "其他原因"
    )
    /**
     * Reason chosen in the dialog; empty means none has been chosen yet, which commitCheck
     * refuses.
     */
    var currentSelect = ""


    override fun initBundle(bundle: Bundle?): Boolean {
        // A null bundle or a missing extra gives null here, and returning false stops the base
        // setup instead of showing an empty form.
        mDetail = bundle?.getSerializable("param") as BeautyOrderDetail?
        if (mDetail == null) {
            return false
        }
        return super.initBundle(bundle)
    }

    override fun initWidget() {
        super.initWidget()
        val mTopBar = findViewById<QMUITopBarLayout>(R.id.topBar)
        mTopBar.setTitle("申请退款")
        mTopBar.addLeftBackImageButton().setOnClickListener { finish() }
        val selectQuest = findViewById<TextView>(R.id.selectQuest)
        selectQuest.setOnClickListener(this)
        val commitBtn = findViewById<TextView>(R.id.commitBtn)
        commitBtn.setOnClickListener(this)
        val refundContentEdt = findViewById<EditText>(R.id.refundContentEdt)
        // Caps the picture picker at six images, which bounds how many pic[] parts commit can add.
        findViewById<PicturesPreviewer>(R.id.picPreview).setMaxSelectCount(6)
        refundContentEdt.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            // Shows the current length over 150, e.g. 42 typed characters shows 42/150; the limit
            // itself is not enforced by this watcher.
            override fun afterTextChanged(s: Editable?) {
                val text = findViewById<TextView>(R.id.refundContentEdtCount)
                val len = s?.length ?: 0
                text.text = "${len}/150"
            }

        })
    }

    override fun initData() {
        super.initData()
        mDetail?.run {
            val shopImg = findViewById<RoundedImageView>(R.id.shopImg)
            val url = StringUtils.getPhoto(this.item_pic)
            GlideUtitls.loadPhoto(this@BeautyOrderRefundActivity, shopImg, url, false)
            val shopName = findViewById<TextView>(R.id.shopName)
            shopName.text = this.item_name
            // type picks which of two tags show: 1 shows only anyTime, 2 only expired, 3 both, and
            // any other value hides both.
            when (this.type) {
                "1" -> {
                    findViewById<TextView>(R.id.anyTime).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.expired).visibility = View.GONE
                }
                "2" -> {
                    findViewById<TextView>(R.id.anyTime).visibility = View.GONE
                    findViewById<TextView>(R.id.expired).visibility = View.VISIBLE
                }
                "3" -> {
                    findViewById<TextView>(R.id.anyTime).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.expired).visibility = View.VISIBLE
                }
                else -> {
                    findViewById<TextView>(R.id.anyTime).visibility = View.GONE
                    findViewById<TextView>(R.id.expired).visibility = View.GONE
                }
            }

            // The refund amount is the full paid amount, shown read-only, with the tip repeating
            // the same value; commit sends this same amount.
            findViewById<PriceTextView>(R.id.refundPrice).text = this.pay_amount
            findViewById<TextView>(R.id.refundPriceTip).text =
                "不可修改，最多¥%s".format(this.pay_amount)
        }
    }

    override fun startObserve() {
        super.startObserve()
        // Any emitted value is treated as success; the value itself is not inspected.
        mViewModel.orderRefundResp.observe(this) {
            dismissProgressDialog()
            SimpleToast.show("申请成功~")
            finish()
        }
    }

    override fun onClick(v: View?) {
        // Compares the clicked view by identity with views looked up again here, so only the two
        // views registered in initWidget lead anywhere.
        when (v) {
            findViewById<TextView>(R.id.selectQuest) -> {
                showSelectDialog()
            }
            findViewById<TextView>(R.id.commitBtn) -> {
                commitCheck()
            }
        }
    }

    private fun commitCheck() {
        // Checks run in order, reason first and then description; the first failure shows a toast
        // and stops.
        if (currentSelect.isEmpty()) {
            SimpleToast.show("请选择申请退款原因~")
            return
        }
        val refundContentEdt = findViewById<EditText>(R.id.refundContentEdt)
        val contentStr = refundContentEdt.text.toString()
        if (contentStr.isEmpty()) {
            SimpleToast.show("请补充描述，有助于更好的为您服务~")
            return
        }
        //对转跳回来的图片path进行压缩
        val paths = findViewById<PicturesPreviewer>(R.id.picPreview).paths
        // Without pictures the form goes out at once with an empty list, skipping compression.
        if (!paths.isNullOrEmpty()) {
            // Only the paths Biscuit reports as successfully compressed are uploaded, so a picture
            // that fails to compress is silently dropped rather than blocking the refund. The
            // progress dialog stays up from here until the result arrives.
            showProgressDialog()
            Biscuit.with(this).path(paths).listener { resultBiscuit ->
                commit(contentStr, resultBiscuit.mSuccessPaths)
            }.build().asyncCompress()
        } else {
            commit(contentStr, arrayListOf<String>())
        }
    }

    private fun commit(contentStr: String, paths: ArrayList<String>) {
        // refund_reason is the chosen reason followed directly by the description, e.g. reason R
        // and text T give RT, while contentStr carries the description alone.
        val builder = MultipartBody.Builder().setType(MultipartBody.FORM)
        builder.addFormDataPart("refund_reason", "$currentSelect$contentStr")
        builder.addFormDataPart("contentStr", contentStr)
        builder.addFormDataPart("id", mDetail?.id ?: "")
        // Falls back to 0 when no detail is present.
        builder.addFormDataPart("refund_money", mDetail?.pay_amount ?: "0")
        if (!paths.isNullOrEmpty()) {
            for (path in paths) {
                // Empty paths are skipped so no part is built from a blank file name.
                if (TextUtils.isEmpty(path)) continue
                val file = File(path)
                builder.addFormDataPart(
                    "pic[]", file.name, file.asRequestBody(
                        "image/*".toMediaTypeOrNull()
                    )
                )
            }
        }
        showProgressDialog()
        mViewModel.refundOrder(builder.build())
    }

    private fun showSelectDialog() {
        // The dialog builder is created on the first tap and reused on later taps.
        if (selectDoctorDialog == null) {
            val builder = CheckableDialogBuilder(this).addItems(selectDoctorList) { dialog, which ->
                dialog.dismiss()

                // which is the tapped position in selectDoctorList, so the stored reason and the
                // label get exactly that string.
                currentSelect = selectDoctorList[which]
                findViewById<TextView>(R.id.selectQuest).text = currentSelect
            }
            selectDoctorDialog = builder
            // The checked index is set only when the builder is first created; indexOf gives -1
            // when currentSelect matches no entry, as before any choice.
            selectDoctorDialog?.setCheckedIndex(selectDoctorList.indexOf(currentSelect))
        }
        selectDoctorDialog?.show()
    }

    override fun getContentView(): Int {
        return R.layout.activity_beauty_order_refund_layout
    }

    override fun providerVMClass(): Class<BeautyOrderViewModel> =
        BeautyOrderViewModel::class.java
}
