/*
 * Shows the signed-in user's profile and lets each field be changed. onClick routes taps to
 * handlers. The portrait tap leads to an image picker, sex and birthday each use a dialog, and
 * nickname and preference open NickUpdateActivity with a "param" extra. Every change made on this
 * screen goes through upload, which sends one form field to the view model's update. The userData
 * observer stores the returned user and redraws through handleUI. handleUI also runs in onResume,
 * so edits saved in NickUpdateActivity appear on return.
 */
package com.milavel.medicine.ui.user.activity

import com.milavel.base.utils.setBackgroundDividerEnabled
import android.Manifest
import android.content.Intent
import android.graphics.Color
import android.view.View
import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.seek.biscuit.Biscuit
import com.milavel.base.bean.currentDialogStyle
import com.milavel.base.config.AccountHelper
import com.milavel.base.media.SelectImageActivity
import com.milavel.base.media.config.SelectOptions
import com.milavel.base.permission.PermissionsManager
import com.milavel.base.utils.FileUtil
import com.milavel.base.utils.GlideUtitls
import com.milavel.base.utils.SimpleToast
import com.milavel.base.utils.StringUtils
import com.milavel.medicine.R
import com.milavel.medicine.config.BaseVMActivity
import com.milavel.medicine.ease.EaseUtils
import com.milavel.medicine.ui.user.viewmodel.MeViewModel
import kotlinx.android.synthetic.main.activity_personal_info.*
import java.io.File
import java.util.Date
import okhttp3.MultipartBody
import timber.log.Timber

class PersonalActivity : BaseVMActivity<MeViewModel>(), View.OnClickListener {
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.iv_portrait -> {
                // When any of the three permissions is missing, only an explanation dialog is
                // shown, and its single action continues to the picker. No permission is requested
                // here.
                if (!PermissionsManager.getInstance().hasAllPermissions(
                        this,
                        arrayOf(
                            Manifest.permission.CAMERA,
                            Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE
                        )
                    )
                ) {
                    QMUIDialog.MessageDialogBuilder(this)
                        .setTitle("相机拍摄照片、存储权限使用说明：")
                        .setMessage("用于拍照、访问照片媒体内容、保存图片")
                        .addAction("知道了",
                            { dialog, _ ->
                                setPortrait()
                                dialog.dismiss()
                            }).create(currentDialogStyle).show()
                } else {
                    setPortrait()
                }
            }
            R.id.tv_sex -> {
                updateSex()
            }
            R.id.tv_birthday -> {
                selectBirthday()
            }
            R.id.tv_nick -> {
                val intent = Intent(this@PersonalActivity, NickUpdateActivity::class.java)
                // The extra value must equal one of the strings NickUpdateActivity compares
                // against, "nickname" or "preference".
                intent.putExtra("param", "nickname")
                this@PersonalActivity.startActivity(intent)
            }
            R.id.tv_preference -> {
                val intent = Intent(this@PersonalActivity, NickUpdateActivity::class.java)
                intent.putExtra("param", "preference")
                this@PersonalActivity.startActivity(intent)
            }
        }
    }

    override fun getContentView(): Int = R.layout.activity_personal_info
    override fun providerVMClass(): Class<MeViewModel>? = MeViewModel::class.java

    override fun startObserve() {
        super.startObserve()
        mViewModel?.run {
            userData.observe(this@PersonalActivity) {
                // Closes the progress dialog that upload opened, then refreshes the stored user
                // and the views.
                this@PersonalActivity.dismissProgressDialog()
                SimpleToast.show("修改成功")
                AccountHelper.login(it)
                this@PersonalActivity.handleUI()
            }
        }
    }

    override fun initWidget() {
        super.initWidget()
        topbar.setBackgroundDividerEnabled(false)
        topbar.setTitle("资料设置")
        topbar.addLeftBackImageButton().setOnClickListener { finish() }

        iv_portrait.setOnClickListener(this@PersonalActivity)
        tv_sex.setOnClickListener(this@PersonalActivity)
        tv_birthday.setOnClickListener(this@PersonalActivity)
        tv_nick.setOnClickListener(this@PersonalActivity)
        tv_preference.setOnClickListener(this@PersonalActivity)
    }

    override fun onResume() {
        super.onResume()
        // Reads the cached user from AccountHelper each time the screen resumes. This picks up
        // changes that NickUpdateActivity stored with AccountHelper.login.
        handleUI()
    }

    private fun handleUI() {
        AccountHelper.getUser().let {
            // A null pic skips both the image load and the chat avatar update. An empty pic is
            // still passed to Glide, but setFace is skipped.
            it.pic?.let { pic ->
                GlideUtitls.loadPhoto(this@PersonalActivity, iv_portrait, pic, false)
                //是否登录成功
                if (pic.isNotEmpty() && AccountHelper.isLogin()) {
                    Timber.e("头像设置" + StringUtils.getPhoto(pic))
                    val photo = StringUtils.getPhoto(pic)
                    EaseUtils.setFace(photo)
                }
            }
            tv_nick.text = it.nickname

            // Codes "0", "1" and "2" map to the three labels. Any other value leaves the previous
            // text unchanged.
            when (it.sex) {
                "0" -> tv_sex.text = "保密"
                "1" -> tv_sex.text = "男"
                "2" -> tv_sex.text = "女"
            }
            // Shows the stored "|"-separated list with "、" instead, for example "a|b" becomes
            // "a、b". A null preference sets null text.
            tv_preference.text = it.preference?.replace("|","、")

            // The stored birthday is the seconds value that selectBirthday uploads.
            tv_birthday.text = StringUtils.stampToDate2(it.birthday)
        }



    }

    private fun setPortrait() {
        SelectImageActivity.show(
            this,
            SelectOptions.Builder()
                .setSelectCount(1)
                .setHasCam(true)
                .setCrop(700, 700)
                .setCallback {
                    // The picker allows one image, so only the first returned path is used. An
                    // empty result does nothing.
                    if (it.isNotEmpty()) {
                        val path = it[0]
                        uploadPic(path)
                    }
                }
                .build()
        )
    }

    private fun uploadPic(path: String) {
        // Compression runs asynchronously. Only the first successful output path is used, and only
        // if that file exists. It is sent as a base64 data URI with a JPEG prefix under the "pic"
        // key.
        Biscuit.with(this@PersonalActivity).path(path)
            .listener { result ->
                if (result.mSuccessPaths.isNotEmpty()) {
                    result.mSuccessPaths[0]?.let { successPath ->
                        val file = File(successPath)
                        if (file.exists()) {
                            val base64 = FileUtil.fileToBase64(file)
                            upload("pic", "data:image/jpeg;base64,$base64")
                        }
                    }
                }
            }.build().asyncCompress()
    }

    private fun updateSex() {
        val sexs = arrayOf("男", "女")
        // Menu index 0 sends "1" and index 1 sends "2". The code "0" cannot be chosen here.
        QMUIDialog.MenuDialogBuilder(this).addItems(sexs) { dialog, which ->
            when (which) {
                0 -> {
                    upload("sex", "1")
                }
                1 -> {
                    upload("sex", "2")
                }
            }
            dialog.dismiss()
        }.create(currentDialogStyle).show()
    }

    private fun selectBirthday() {
        // The picker returns milliseconds, which are divided by 1000 to upload seconds, for
        // example 946684800000 becomes "946684800". setDecorView hosts the picker inside
        // parent_personal.
        TimePickerBuilder(
            this@PersonalActivity
        ) { date: Date, _: View? ->
            upload("birthday", date.time.div(1000).toString())
        }.setDecorView(parent_personal).setCancelColor(Color.parseColor("#4DD4C5"))
            .setSubmitColor(
                Color.parseColor("#4DD4C5")
            ).build().show()
    }

    /**
     * Builds a single-field multipart form. The progress dialog shown here is dismissed by the
     * userData observer.
     */
    private fun upload(key: String, value: String) {
        val builder: MultipartBody.Builder = MultipartBody.Builder()
            .setType(MultipartBody.FORM)
            .addFormDataPart(key, value)
        showProgressDialog()
        mViewModel?.run {
            update(builder.build())
        }
    }

}
