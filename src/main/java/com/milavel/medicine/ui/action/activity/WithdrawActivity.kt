/*
 * Shows a withdrawal form for the record whose id arrives as the "param" extra, loads its balances
 * through the view model, and submits the amount, name and a receipt-code image as a multipart
 * form. On start it shows a progress dialog and requests the info. The infoData observer fills in
 * the balances, clears the inputs and restores any saved picture. The commitData observer confirms
 * success and reloads. mPhoto holds the current picture, either a local path or a remote address,
 * and commit turns it into a base64 data URI, downloading it first when the path from
 * StringUtils.getPhoto starts with http.
 */
package com.milavel.medicine.ui.action.activity

import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import com.bumptech.glide.Glide
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton
import com.milavel.base.media.ImageGalleryActivity
import com.milavel.base.media.SelectImageActivity
import com.milavel.base.media.config.SelectOptions
import com.milavel.base.utils.FileUtil
import com.milavel.base.utils.GlideUtitls
import com.milavel.base.utils.SimpleToast
import com.milavel.base.utils.StringUtils
import com.milavel.medicine.R
import com.milavel.medicine.config.BaseVMActivity
import com.milavel.medicine.ui.action.bean.WithdrawInfo
import com.milavel.medicine.ui.action.viewmodel.WithdrawViewModel
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.MultipartBody

class WithdrawActivity : BaseVMActivity<WithdrawViewModel>() {

    /**
     * Empty means no picture is chosen; handlePhoto is the only place that assigns it, so the
     * delete button and image tile always change together with it.
     */
    private var mPhoto = ""
    private var mId = ""
    /**
     * Stays null until the first infoData arrives, and commit returns silently while it is null,
     * so the submit button does nothing before loading finishes.
     */
    private var mInfo: WithdrawInfo? = null

    override fun getContentView(): Int {
        return R.layout.activity_withdraw
    }

    override fun providerVMClass(): Class<WithdrawViewModel> {
        return WithdrawViewModel::class.java
    }

    /**
     * Without an id the screen returns false straight away and skips the base implementation.
     */
    override fun initBundle(bundle: Bundle?): Boolean {
        mId = bundle?.getString("param") ?: ""
        if (mId.isEmpty()) {
            SimpleToast.show("缺少参数")
            return false
        }
        return super.initBundle(bundle)
    }

    override fun initWidget() {
        super.initWidget()
        findViewById<AppCompatImageView>(R.id.iv_back).setOnClickListener {
            finish()
        }
        findViewById<AppCompatImageView>(R.id.iv_code).setOnClickListener {
            uploadPhoto()
        }
        findViewById<AppCompatImageView>(R.id.iv_delete).setOnClickListener {
            handlePhoto("")
        }
        findViewById<QMUIRoundButton>(R.id.bt_commit).setOnClickListener {
            commit()
        }
    }

    override fun initData() {
        super.initData()
        refreshData()
    }

    private fun refreshData() {
        showProgressDialog()
        mViewModel.getInfo(mId)
    }

    override fun startObserve() {
        super.startObserve()
        mViewModel.apply {
            // Every refresh clears both inputs, but the picture is replaced only when the server
            // sends a non-empty pic; otherwise the current mPhoto is kept.
            infoData.observe(this@WithdrawActivity) {
                dismissProgressDialog()
                mInfo = it
                findViewById<TextView>(R.id.tv_sum_01).text = "${it.total_money}"
                findViewById<TextView>(R.id.tv_sum_02).text = "${it.use_money}"
                findViewById<QMUIRoundButton>(R.id.bt_unuse).text = "冻结金额: ${it.no_money}"
                findViewById<EditText>(R.id.et_sum).setText("")
                findViewById<EditText>(R.id.et_name).setText("")
                if (!it.pic.isNullOrEmpty()) {
                    handlePhoto(it.pic)
                }
            }
            commitData.observe(this@WithdrawActivity) {
                dismissProgressDialog()
                SimpleToast.show("提交成功")
                refreshData()
            }
        }
    }

    /**
     * The same tile opens the single-image picker (camera allowed) when nothing is chosen and the
     * gallery preview when a picture exists.
     */
    private fun uploadPhoto() {
        if (mPhoto.isEmpty()) {
            SelectImageActivity.show(
                this, SelectOptions.Builder()
                    .setSelectCount(1)
                    .setHasCam(true)
                    .setCallback {
                        // An empty result, such as a cancelled pick, leaves the current picture
                        // untouched.
                        if (it.isNotEmpty()) {
                            val ph = it[0]
                            handlePhoto(ph)
                        }
                    }
                    .build()
            )
        } else {
            ImageGalleryActivity.show(this, StringUtils.getPhoto(mPhoto))
        }
    }

    private fun handlePhoto(photo: String) {
        mPhoto = photo
        if (mPhoto.isEmpty()) {
            findViewById<AppCompatImageView>(R.id.iv_delete).visibility = View.GONE
            findViewById<AppCompatImageView>(R.id.iv_code).setImageResource(R.mipmap.ic_withdraw_upload_bg)
        } else {
            findViewById<AppCompatImageView>(R.id.iv_delete).visibility = View.VISIBLE
            GlideUtitls.loadPhoto(this, findViewById<AppCompatImageView>(R.id.iv_code), mPhoto, false)
        }
    }

    private fun commit() {
        val info = mInfo ?: return
        val sum = findViewById<EditText>(R.id.et_sum).text.toString().trim()
        val name = findViewById<EditText>(R.id.et_name).text.toString().trim()
        if (sum.isEmpty()) {
            SimpleToast.show("请输入提现金额")
            findViewById<EditText>(R.id.et_sum).requestFocus()
            return
        }
        // For example, "abc" parses to null, "0" is not positive, and "12.5" exceeds a use_money
        // of 10, so all three are rejected with the same message.
        val s = sum.toDoubleOrNull()
        if (s == null || s <= 0 || s > info.use_money) {
            SimpleToast.show("请输入合理的金额")
            return
        }
        if (name.isEmpty()) {
            SimpleToast.show("请输入您的姓名")
            findViewById<EditText>(R.id.et_name).requestFocus()
            return
        }
        if (mPhoto.isEmpty()) {
            SimpleToast.show("请上传支付宝收款码")
            return
        }
        showProgressDialog()
        // The catch covers only getPhoto and the launch; download and file errors are handled
        // inside realCommit.
        try {
            val p = StringUtils.getPhoto(mPhoto)
            launch(Dispatchers.Main) {
                realCommit(p, null, sum, name)
            }
        } catch (e: Exception) {
            SimpleToast.show("提交失败")
            dismissProgressDialog()
        }
    }

    private suspend fun realCommit(photo: String, f: File?, sum: String, name: String) {
        var file = f
        // a remote photo has to be downloaded before it can be sent as base64
        if (photo.startsWith("http")) {
            try {
                file = withContext(Dispatchers.IO) {
                    downloadPhoto(photo)
                }
            } catch (e: Exception) {
                SimpleToast.show("提交失败")
                dismissProgressDialog()
                return
            }
        }
        // commit always passes null for f, so a non-http picture is read from mPhoto itself, not
        // from the converted path p.
        if (file == null) {
            file = File(mPhoto)
        }
        // A chosen file that has since been removed dismisses the dialog and asks the user to pick
        // the code again.
        if (!file.exists()) {
            SimpleToast.show("请重新选择收款码")
            dismissProgressDialog()
            return
        }

        // The progress dialog is left showing here; the commitData observer dismisses it and
        // reloads. The prefix always says JPEG, whatever format the file has.
        val builder = MultipartBody.Builder()
            .setType(MultipartBody.FORM)
            .addFormDataPart("id", mId)
            .addFormDataPart("money", sum)
            .addFormDataPart("name", name)
            .addFormDataPart("pic", "data:image/jpeg;base64," + FileUtil.fileToBase64(file))
        mViewModel.commit(builder.build())
    }

    /**
     * get() blocks until Glide finishes and throws on failure, so this runs only inside the IO
     * context in realCommit, whose catch handles the error.
     */
    private fun downloadPhoto(photo: String): File {
        val futurePhoto = Glide.with(this)
            .download(photo)
            .submit()
        return futurePhoto.get()
    }

    override fun setLightMode(): Boolean {
        return false
    }
}
