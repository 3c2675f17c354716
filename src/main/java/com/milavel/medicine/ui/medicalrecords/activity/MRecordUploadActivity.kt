/*
 * Collects a medical record's name, hospital, diagnosis and advice plus attached images, and sends
 * them as one multipart form through the view model. The record id comes from the launching
 * bundle's "param" entry. Saving first checks the four fields, then compresses the images
 * asynchronously with Biscuit. When compression finishes, commit checks the fields again, packs
 * the images and titles into "|"-joined strings and calls upload. When uploadData emits, the
 * screen closes its dialog, posts RefreshEvent(3) on EventBus and finishes.
 */
package com.milavel.medicine.ui.medicalrecords.activity

import com.milavel.base.utils.setBackgroundDividerEnabled
import android.os.Bundle
import android.text.TextUtils
import android.widget.EditText
import com.qmuiteam.qmui.util.QMUIViewHelper
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.seek.biscuit.Biscuit
import com.milavel.base.bean.RefreshEvent
import com.milavel.base.utils.FileUtil
import com.milavel.base.utils.SimpleToast
import com.milavel.medicine.R
import com.milavel.medicine.config.BaseVMActivity
import com.milavel.medicine.ui.medicalrecords.viewmodel.MRecordsUploadViewModel
import com.milavel.medicine.view.UploadMRecordLayout
import kotlin.properties.Delegates
import okhttp3.MultipartBody
import org.greenrobot.eventbus.EventBus
import java.io.File

class MRecordUploadActivity : BaseVMActivity<MRecordsUploadViewModel>() {
    /**
     * The notNull delegate throws IllegalStateException if read before initBundle assigns it.
     */
    private var mId by Delegates.notNull<String>()

    override fun initBundle(bundle: Bundle?): Boolean {
        // A missing bundle or key gives an empty string. The toast only warns: the screen stays
        // open and that empty id is later sent as the "id" form part.
        mId = bundle?.getString("param") ?: ""
        if (TextUtils.isEmpty(mId)) SimpleToast.show("id is null")
        return super.initBundle(bundle)
    }

    override fun initWidget() {
        super.initWidget()
        findViewById<QMUITopBarLayout>(R.id.topbar)?.apply {
            setTitle("上传病历")
            //设置状态栏下的分割线是否可见
            setBackgroundDividerEnabled(false)
            addLeftBackImageButton().setOnClickListener { finish() }
            addRightTextButton("保存上传", QMUIViewHelper.generateViewId())
                .setOnClickListener { compress() }
        }
    }

    override fun startObserve() {
        super.startObserve()
        mViewModel?.run {
            // Only a delivered upload result ends the progress dialog shown in compress; nothing
            // else here dismisses it.
            uploadData.observe(this@MRecordUploadActivity) {
                dismissProgressDialog()
                SimpleToast.show("上传成功")
                //发事件通知刷新
                EventBus.getDefault().post(RefreshEvent(3))
                finish()
            }
        }
    }

    /**
     * 压缩文件
     */
    private fun compress() {
        val title = findViewById<EditText>(R.id.et_title).text.toString().trim()
        val hospital = findViewById<EditText>(R.id.et_hospital).text.toString().trim()
        val upTitle = findViewById<EditText>(R.id.et_result).text.toString().trim()
        val upDesc = findViewById<EditText>(R.id.et_advice).text.toString().trim()
        if (TextUtils.isEmpty(title)) {
            findViewById<EditText>(R.id.et_title).requestFocus()
            SimpleToast.show("请输入病历名称")
            return
        }
        if (TextUtils.isEmpty(hospital)) {
            findViewById<EditText>(R.id.et_hospital).requestFocus()
            SimpleToast.show("请输入开具病历的医院")
            return
        }
        if (TextUtils.isEmpty(upTitle)) {
            findViewById<EditText>(R.id.et_result).requestFocus()
            SimpleToast.show("请输入诊断结果")
            return
        }
        if (TextUtils.isEmpty(upDesc)) {
            findViewById<EditText>(R.id.et_advice).requestFocus()
            SimpleToast.show("请输入医嘱信息")
            return
        }
        val datas = findViewById<UploadMRecordLayout>(R.id.layout_upload).datas
        // With no attached items, the method returns without showing a dialog or uploading, so a
        // record is submitted only with at least one entry.
        if (!datas.isNullOrEmpty()) {
            val paths = mutableListOf<String>()
            val titles = mutableListOf<String>()
            datas.forEach {
                // A null pic or title becomes an empty string, so paths and titles keep one
                // position per entry.
                paths.add(it.pic ?: "")
                titles.add(it.title ?: "")
            }
            // Only the successfully compressed paths reach commit, so pics may be shorter than
            // titles, which keeps every entry.
            Biscuit.with(this).path(paths).listener { results ->
                commit(titles, results.mSuccessPaths)
            }.build().asyncCompress()
            // The dialog is shown right after compression starts and stays up until uploadData
            // emits.
            showProgressDialog()
        }
    }

    /**
     * 提交内容
     */
    private fun commit(names: MutableList<String>, pics: MutableList<String>) {
        // Compression is asynchronous, so the fields are read and checked again at submit time
        // rather than reusing the earlier values.
        val title = findViewById<EditText>(R.id.et_title).text.toString().trim()
        val hospital = findViewById<EditText>(R.id.et_hospital).text.toString().trim()
        val upTitle = findViewById<EditText>(R.id.et_result).text.toString().trim()
        val upDesc = findViewById<EditText>(R.id.et_advice).text.toString().trim()
        if (TextUtils.isEmpty(title)) {
            findViewById<EditText>(R.id.et_title).requestFocus()
            SimpleToast.show("请输入病历名称")
            return
        }
        if (TextUtils.isEmpty(hospital)) {
            findViewById<EditText>(R.id.et_hospital).requestFocus()
            SimpleToast.show("请输入开具病历的医院")
            return
        }
        if (TextUtils.isEmpty(upTitle)) {
            findViewById<EditText>(R.id.et_result).requestFocus()
            SimpleToast.show("请输入诊断结果")
            return
        }
        if (TextUtils.isEmpty(upDesc)) {
            findViewById<EditText>(R.id.et_advice).requestFocus()
            SimpleToast.show("请输入医嘱信息")
            return
        }
        val requestBuilder = MultipartBody.Builder()
            .setType(MultipartBody.FORM)
            .addFormDataPart("id", mId)
            .addFormDataPart("name", title)
            .addFormDataPart("hospital", hospital)
            .addFormDataPart("result", upTitle)
            .addFormDataPart("advice", upDesc)
        //图片名称
        val nameBuilder = StringBuilder()
        // Each name is followed by a separator. For example, ["a","b"] builds "a|b|", and the next
        // line trims it to "a|b". An empty list leaves "" and skips the trim.
        names.forEach { nameBuilder.append(it).append("|") }
        if (nameBuilder.isNotEmpty()) nameBuilder.deleteCharAt(nameBuilder.length - 1)
        //图片base64
        val picBuilder = StringBuilder()
        pics.forEach {
            val file = File(it)
            // Paths whose file is absent are skipped without notice. Each kept image becomes a
            // "data:image/jpeg;base64," string followed by "|".
            if (file.exists()) {
                picBuilder
                    .append("data:image/jpeg;base64,")
                    .append(FileUtil.fileToBase64(file))
                    .append("|")
            }
        }
        if (picBuilder.isNotEmpty()) picBuilder.deleteCharAt(picBuilder.length - 1)
        // Images and titles go as two separate form fields, each a single "|"-joined string.
        requestBuilder.addFormDataPart("picArr", picBuilder.toString())
        requestBuilder.addFormDataPart("title", nameBuilder.toString())
        // The result comes back through uploadData, which startObserve handles.
        mViewModel?.upload(requestBuilder.build())
    }

    override fun getContentView(): Int {
        return R.layout.activity_upload_mrecords
    }

    override fun providerVMClass(): Class<MRecordsUploadViewModel> {
        return MRecordsUploadViewModel::class.java
    }
}
