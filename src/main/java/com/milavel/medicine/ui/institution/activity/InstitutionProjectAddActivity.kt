/*
 * Lets an institution publish a health project. initWidget wires up the form, the thumbnail picker
 * and the spec rows, and the commit button calls compress. compress validates the inputs and
 * compresses the thumbnail unless it is a GIF. It then hands off to compressDetailImg, which
 * compresses the non-GIF detail images before commit builds a multipart form for the view model.
 * mPath carries the thumbnail path from the picker through compression to the upload, and mId,
 * taken from the launching bundle, is sent as hospital_id.
 */
package com.milavel.medicine.ui.institution.activity

import android.os.Bundle
import android.text.TextUtils
import com.google.gson.Gson
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.seek.biscuit.Biscuit
import com.milavel.base.utils.GlideUtitls
import com.milavel.base.utils.SimpleToast
import com.milavel.base.utils.absValue
import com.milavel.base.utils.setEdit
import com.milavel.medicine.R
import com.milavel.medicine.config.BaseVMActivity
import com.milavel.medicine.ui.institution.adapter.GoodSpecAdapter
import com.milavel.medicine.ui.institution.bean.SpecBean
import com.milavel.medicine.ui.institution.dialog.GoodAddSuccessDialog
import com.milavel.medicine.ui.institution.viewmodel.InstitutionGoodVIewModel
import java.io.File
import kotlinx.android.synthetic.main.activity_institution_project_add.*
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody

class InstitutionProjectAddActivity : BaseVMActivity<InstitutionGoodVIewModel>() {
    private val adapterSpec by lazy { GoodSpecAdapter(this) }

    /**
     * Returns false when the "param" extra is missing or empty, because mId is later sent as
     * hospital_id. Otherwise it defers to the base result.
     */
    override fun initBundle(bundle: Bundle?): Boolean {
        mId = bundle?.getString("param") ?: ""
        if (TextUtils.isEmpty(mId)) {
            SimpleToast.show("缺少参数")
            return false
        }
        return super.initBundle(bundle)
    }


    override fun getContentView(): Int = R.layout.activity_institution_project_add
    override fun providerVMClass(): Class<InstitutionGoodVIewModel> =
        InstitutionGoodVIewModel::class.java

    override fun initWidget() {
        super.initWidget()
        val topbar = findViewById<QMUITopBarLayout>(R.id.topbar)
        topbar.setTitle("发布健康项目")
        topbar.addLeftBackImageButton().setOnClickListener { finish() }


        // Refreshes the counter on each edit. For example, a 12-character title shows 12/60.
        etTitle.setEdit {
            tvCount.text = "${it.toString().length}/60"
        }
        ivImg.setOnClickListener {
            // Passes the current mPath in as the prior selection. Only the first returned path is
            // kept, and an empty result leaves the previous image in place.
            GlideUtitls.selectImg(this, 1, arrayListOf(mPath)) {
                if (it.isNotEmpty()) {
                    mPath = it[0]
                    GlideUtitls.loadPhoto(this, ivImg, mPath, false)
                }
            }
        }
        etDesc.setEdit {
            tvDescCount.text = "${it.toString().length}/200"
        }
        recyclerSpec.adapter = adapterSpec
        // One empty spec row is present from the start, and tvSpec appends more. The row count
        // later decides whether commit sends flat price fields or a JSON specs_list.
        tvSpec.setOnClickListener { adapterSpec.addItem(SpecBean()) }
        adapterSpec.addItem(SpecBean())

        picLayoutDetail.setMaxSelectCount(9)
        bt_commit.setOnClickListener {
            compress()
        }

    }

    /**
     * Checks the required fields in order and stops at the first empty one with a toast.
     */
    private fun compress() {
        var title = etTitle.absValue()
        var desc = etDesc.absValue()
        var suitable = etSuitable.absValue()
        var time = etTime.absValue()
        if (TextUtils.isEmpty(title)) {
            SimpleToast.show("请填写项目标题")
            return
        }
        if (mPath.isEmpty()) {
            SimpleToast.show("请上传项目图片")
            return
        }
        if (TextUtils.isEmpty(desc)) {
            SimpleToast.show("请输入项目描述")
            return
        }
        if (TextUtils.isEmpty(suitable)) {
            SimpleToast.show("请填写适宜人群")
            return
        }
        if (TextUtils.isEmpty(time)) {
            SimpleToast.show("请填写服务周期")
            return
        }
        // Only the first spec row is checked for original price, discounted price and stock. Any
        // further rows are sent as entered.
        val items = adapterSpec.items
        if (items.isNotEmpty()) {
            if (TextUtils.isEmpty(items[0].original_price)) {
                SimpleToast.show("请输入销售原价")
                return
            }
            if (TextUtils.isEmpty(items[0].price)) {
                SimpleToast.show("请输入折后价")
                return
            }
            if (TextUtils.isEmpty(items[0].specs)) {
                SimpleToast.show("请输入库存")
                return
            }

        }
        val paths = picLayoutDetail.getPaths()
        // isNullOrEmpty also covers a null result from getPaths, which is what makes the later
        // paths!! hold.
        if (paths.isNullOrEmpty()) {
            SimpleToast.show("请上传项目详情图片")
            return
        }
        // GIFs skip compression, so the picked file is uploaded as it is.
        if (!mPath.endsWith(".gif")) {
            Biscuit.with(this)
                .path(mPath)
                .listener { result ->
                    mPath = result.mSuccessPaths.firstOrNull() ?: mPath
                    // This runs in the compression callback, so mPath already holds the compressed
                    // path, or the picked one if compression produced none, when commit reads it.
                    compressDetailImg(paths, title, desc, suitable, time, items)
                }
                .build()
                .asyncCompress()
            // Shown right after the asynchronous work starts. It stays up until the commit
            // observer dismisses it.
            showProgressDialog()
        } else {
            compressDetailImg(paths!!, title, desc, suitable, time, items)
            showProgressDialog()
        }
    }

    /**
     * Runs only after all compression has finished, and reads mPath at that moment for the
     * thumbnail part.
     */
    private fun commit(
        title: String,
        desc: String,
        suitable: String,
        time: String,
        items: List<SpecBean>,
        paths: List<String>
    ) {

        var builder = MultipartBody.Builder()
            .setType(MultipartBody.FORM)
            .addFormDataPart("hospital_id", mId)
            .addFormDataPart("name", title)
            .addFormDataPart("introduce", desc)
            .addFormDataPart("yes_grp", suitable)
            .addFormDataPart("server_week", time)

        // Exactly one spec row sends flat price, original_price and stocks fields. Any other
        // count, including zero, sends the whole list as JSON under specs_list; two rows, for
        // example, become a JSON array of two SpecBean objects.
        if (items.size == 1) {
            builder.addFormDataPart("price", items[0].price.toString())
            builder.addFormDataPart("original_price", items[0].original_price.toString())
            builder.addFormDataPart("stocks", items[0].specs.toString())
        } else {
            val json = Gson().toJson(items)
            builder.addFormDataPart("specs_list", json)
        }
        val thumbFile = File(mPath)
        builder.addFormDataPart(
            "thumbnail",
            thumbFile.name,
            thumbFile.asRequestBody("image/*".toMediaTypeOrNull())
        )
        if (paths.isNotEmpty()) {
            paths.forEach {
                if (!TextUtils.isEmpty(it)) {
                    val nFile = File(it)
                    builder.addFormDataPart(
                        "details[]",
                        nFile.name,
                        nFile.asRequestBody("image/*".toMediaTypeOrNull())
                    )
                }
            }
        }
        mViewModel.institutionProjectAdd(builder.build())

    }

    /**
     * Splits the detail paths on the .gif suffix: GIFs pass through unchanged, and the rest are
     * compressed in one batch. The list handed to commit puts GIFs first, so picking [a.jpg,
     * b.gif, c.png] uploads b.gif and then the compressed a and c.
     */
    private fun compressDetailImg(
        paths: List<String>,
        title: String,
        desc: String,
        suitable: String,
        time: String,
        items: List<SpecBean>
    ) {
        val gifList = ArrayList<String>()
        val others = ArrayList<String>()
        paths.forEach {
            if (it.endsWith(".gif")) {
                gifList.add(it)
            } else {
                others.add(it)
            }
        }

        if (others.size > 0) {
            Biscuit.with(this)
                .path(others)
                .listener { result ->
                    gifList.addAll(result.mSuccessPaths)
                    commit(title, desc, suitable, time, items, gifList)

                }
                .build()
                .asyncCompress()
        } else {
            commit(title, desc, suitable, time, items, gifList)

        }
    }

    /**
     * Thumbnail path. The picker sets it, compress may replace it with the compressed path, and
     * commit reads it.
     */
    private var mPath = ""
    var mId = ""

    override fun initData() {
        super.initData()
    }


    override fun startObserve() {
        super.startObserve()
        // Every emission of commit is treated as success. The progress dialog closes, and the
        // success dialog's callback finishes the activity.
        mViewModel.commit.observe(this, {
            dismissProgressDialog()
            GoodAddSuccessDialog(this) {
                finish()
            }
        })
    }

}
