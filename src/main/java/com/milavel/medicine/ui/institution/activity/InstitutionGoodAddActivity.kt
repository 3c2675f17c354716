/*
 * Collects a new product listing: a main picture, title, description, two-level category, text
 * fields, price and stock rows and up to nine detail pictures, then uploads it as one multipart
 * form under the institution id passed in the bundle. Categories load first through the view
 * model; selectCategory does nothing until the category observer has filled mCategory. On submit,
 * compress validates the form, optionally compresses the main picture, then calls
 * compressDetailImg, which compresses the non-GIF detail pictures and calls compressCommit.
 * compressCommit builds the form from its arguments plus the activity fields. The commit observer
 * then shows the success dialog, which closes the screen.
 */
package com.milavel.medicine.ui.institution.activity

import android.os.Bundle
import android.text.TextUtils
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton
import com.seek.biscuit.Biscuit
import com.milavel.base.utils.GlideUtitls
import com.milavel.base.utils.SimpleToast
import com.milavel.base.utils.absValue
import com.milavel.base.utils.setEdit
import com.milavel.base.view.PicturesPreviewer
import com.milavel.medicine.R
import com.milavel.medicine.config.BaseVMActivity
import com.milavel.medicine.ui.doctor.dialog.DepartmentDialog
import com.milavel.medicine.ui.institution.adapter.GoodSpecAdapter
import com.milavel.medicine.ui.institution.bean.SpecBean
import com.milavel.medicine.ui.institution.dialog.GoodAddSuccessDialog
import com.milavel.medicine.ui.institution.viewmodel.InstitutionGoodVIewModel
import com.milavel.medicine.ui.qa.bean.QALabel
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody
import java.io.File

//添加商品
class InstitutionGoodAddActivity : BaseVMActivity<InstitutionGoodVIewModel>() {

    /**
     * Holds the top-level categories from the category observer; it is handed to DepartmentDialog,
     * which picks a parent and a child.
     */
    private var mCategory: MutableList<QALabel> = mutableListOf()
    /**
     * Both category ids stay empty until the dialog callback in selectCategory sets them together.
     */
    private var goods_type_pid: String = ""
    private var goods_type_id: String = ""
    /**
     * Path of the main picture, empty until one is picked; compress may swap it for the compressed
     * copy before compressCommit reads it.
     */
    var mPath = ""
    private val adapterSpec by lazy {
        GoodSpecAdapter(this)
    }
    /**
     * Required institution id from the "param" extra, sent as hospital_id.
     */
    var mId = ""

    override fun initBundle(bundle: Bundle?): Boolean {
        mId = bundle?.getString("param") ?: ""
        // A missing or empty param shows a toast and returns false without calling super.
        if (TextUtils.isEmpty(mId)) {
            SimpleToast.show("缺少参数")
            return false
        }
        return super.initBundle(bundle)
    }

    override fun initWidget() {
        super.initWidget()
        val topBar = findViewById<QMUITopBarLayout>(R.id.topbar)
        topBar.setTitle("发布商品")
        topBar.addLeftBackImageButton().setOnClickListener {
            finish()
        }
        // Shows the current title length against 60, so a 12-character title gives 12/60.
        findViewById<EditText>(R.id.etTitle).setEdit { s ->
            findViewById<TextView>(R.id.tvCount).text = "${s.toString().length}/60"
        }
        findViewById<ImageView>(R.id.ivImg).setOnClickListener {
            // Opens the picker for one image with the current path preselected; an empty result,
            // such as a cancelled pick, keeps the previous picture.
            GlideUtitls.selectImg(this, 1, arrayListOf(mPath)) {
                 if (it.isNotEmpty()) {
                     mPath = it[0]
                     GlideUtitls.loadPhoto(this, findViewById<ImageView>(R.id.ivImg), mPath, false)
                 }
            }
        }
        findViewById<EditText>(R.id.etDesc).setEdit { s ->
            findViewById<TextView>(R.id.tvDescCount).text = "${s.toString().length}/200"
        }
        findViewById<TextView>(R.id.tvCategory).setOnClickListener {
            selectCategory()
        }
        findViewById<EditText>(R.id.etIngredients).setEdit { s ->
            findViewById<TextView>(R.id.tvIngredientsCount).text = "${s.toString().length}/200"
        }
        findViewById<RecyclerView>(R.id.recyclerSpec).adapter = adapterSpec
        findViewById<TextView>(R.id.tvSpec).setOnClickListener {
            adapterSpec.addItem(SpecBean())
        }
        // One blank spec row is added up front, so the form starts with a row for price and stock.
        adapterSpec.addItem(SpecBean())
        // Caps the detail picture picker at nine images.
        findViewById<PicturesPreviewer>(R.id.picLayoutDetail).maxSelectCount = 9
        findViewById<QMUIRoundButton>(R.id.bt_commit).setOnClickListener {
            compress()
        }

    }

    override fun initData() {
        super.initData()
        // The progress dialog stays up until the category observer dismisses it.
        showProgressDialog()
        mViewModel.institutionGoodCategory()
    }

    override fun startObserve() {
        super.startObserve()
        mViewModel.category.observe(this, Observer {
            dismissProgressDialog()
            // Clearing before adding keeps a repeated emission from duplicating categories.
            mCategory.clear()
            mCategory.addAll(it)
        })
        // Any value emitted here is treated as a successful submission.
        mViewModel.commit.observe(this, Observer {
            dismissProgressDialog()
            GoodAddSuccessDialog(this) {
                finish()
            }
        })
    }

    override fun getContentView(): Int = R.layout.activity_institution_good_add

    override fun providerVMClass(): Class<InstitutionGoodVIewModel>
            = InstitutionGoodVIewModel::class.java

    private fun selectCategory() {
        // Returns silently while categories have not arrived or none exist.
        if (mCategory.isNullOrEmpty()) {
            return
        }
        DepartmentDialog(this, mCategory) { qaLabel: QALabel, qaChid: QALabel ->
            goods_type_pid = qaLabel.id
            goods_type_id = qaChid.id
            // Shows the choice as parent-child, for example "A-B".
            findViewById<TextView>(R.id.tvCategory).text = "${qaLabel.name}-${qaChid.name}"
        }
    }

    /**
     * Reads every text field, then checks them in screen order; the first empty one shows its
     * toast and stops the submit.
     */
    private fun compress() {
        val name = findViewById<EditText>(R.id.etTitle).absValue()
        val introduce = findViewById<EditText>(R.id.etDesc).absValue()
        val goods_func = findViewById<EditText>(R.id.etEfficacy).absValue()
        val goods_prono = findViewById<EditText>(R.id.etCode).absValue()
        val un_grp = findViewById<EditText>(R.id.etNotPerson).absValue()
        val net_wt = findViewById<EditText>(R.id.etNetContent).absValue()
        val shelf = findViewById<EditText>(R.id.etTime).absValue()
        val place = findViewById<EditText>(R.id.etAddress).absValue()
        val origin = findViewById<EditText>(R.id.etStorageMethod).absValue()
        val ingreds = findViewById<EditText>(R.id.etIngredients).absValue()

        if (TextUtils.isEmpty(name)) {
            SimpleToast.show("请填写商品标题")
            return
        }
        if (mPath.isNullOrEmpty()) {
            SimpleToast.show("请上传商品图片")
            return
        }
        if (TextUtils.isEmpty(introduce)) {
            SimpleToast.show("请输入商品描述")
            return
        }
        // Only the parent id is checked, since the dialog sets both ids at once.
        if (TextUtils.isEmpty(goods_type_pid)) {
            SimpleToast.show("请选择商品类别")
            return
        }
        if (TextUtils.isEmpty(goods_func)) {
            SimpleToast.show("请填写商品功效")
            return
        }
        if (TextUtils.isEmpty(goods_prono)) {
            SimpleToast.show("请填写生产许可证编号")
            return
        }
        if (TextUtils.isEmpty(un_grp)) {
            SimpleToast.show("请填写不适宜人群")
            return
        }
        if (TextUtils.isEmpty(net_wt)) {
            SimpleToast.show("请填写净含量")
            return
        }
        if (TextUtils.isEmpty(shelf)) {
            SimpleToast.show("请填写保质期")
            return
        }
        if (TextUtils.isEmpty(place)) {
            SimpleToast.show("请填写产地")
            return
        }
        if (TextUtils.isEmpty(origin)) {
            SimpleToast.show("请填写储藏方式")
            return
        }
        if (TextUtils.isEmpty(ingreds)) {
            SimpleToast.show("请填写配料表")
            return
        }
        val specs = adapterSpec.items

        // Only the first spec row is validated; any further rows go out as entered.
        if (!specs.isNullOrEmpty()) {
            if (TextUtils.isEmpty(specs[0].original_price)) {
                SimpleToast.show("请输入销售原价")
                return
            }
            if (TextUtils.isEmpty(specs[0].price)) {
                SimpleToast.show("请输入折后价")
                return
            }
            // The specs field of a row holds its stock value; compressCommit sends it as stocks.
            if (TextUtils.isEmpty(specs[0].specs)) {
                SimpleToast.show("请输入库存")
                return
            }
        }
        val detailPics = findViewById<PicturesPreviewer>(R.id.picLayoutDetail).paths
        if (detailPics.isNullOrEmpty()) {
            SimpleToast.show("请上传商品详情图片")
            return
        }
        //不是gif才进行压缩
        if (!mPath.endsWith(".gif")) {
            // Compression runs asynchronously; the listener continues the chain with the form
            // values captured here.
            Biscuit.with(this)
                .path(mPath)
                .listener {
                    // The compressed copy replaces mPath here, before the detail images are
                    // handled, because compressCommit reads it.mPath later for the thumbnail part.
                    // When compression produced none, the picked path stays.
                    mPath = it.mSuccessPaths.firstOrNull() ?: mPath
                    compressDetailImg(detailPics, this, name, introduce, goods_func, goods_prono,
                    un_grp, net_wt, shelf, place, origin, ingreds, specs)


                }.build()
                .asyncCompress()
            // The dialog is shown right after the work starts and is dismissed only by the commit
            // observer.
            showProgressDialog()
        } else {
            compressDetailImg(detailPics, this, name, introduce, goods_func, goods_prono, un_grp,
                net_wt, shelf, place, origin, ingreds, specs)
            showProgressDialog()
        }

    }

    /**
     * Builds the multipart form from the checked values and reads mId, the category ids and mPath
     * from the passed activity; the detail list arrives already compressed where possible.
     */
    private fun compressCommit(
        it: InstitutionGoodAddActivity,
        name: String,
        introduce: String,
        goods_func: String,
        goods_prono: String,
        un_grp: String,
        net_wt: String,
        shelf: String,
        place: String,
        origin: String,
        ingreds: String,
        specs: MutableList<SpecBean>,
        detailPics: List<String>
    ) {
        val builder = MultipartBody.Builder()
            .setType(MultipartBody.FORM)
            .addFormDataPart("hospital_id", it.mId)
            .addFormDataPart("name", name)
            .addFormDataPart("introduce", introduce)
            .addFormDataPart("goods_type_pid", it.goods_type_pid)
            .addFormDataPart("goods_type_id", it.goods_type_id)
            .addFormDataPart("goods_func", goods_func)
            .addFormDataPart("goods_prono", goods_prono)
            .addFormDataPart("un_grp", un_grp)
            .addFormDataPart("net_wt", net_wt)
            .addFormDataPart("shelf", shelf)
            .addFormDataPart("place", place)
            .addFormDataPart("origin", origin)
            .addFormDataPart("ingreds", ingreds)

        // With exactly one row the price fields are sent flat as price, original_price and stocks;
        // with two or more, all rows go as one specs_list JSON array, and an empty list also takes
        // this branch and sends [].
        if (specs.size == 1) {
            builder.addFormDataPart("price", "${specs[0].price}")
            builder.addFormDataPart("original_price", "${specs[0].original_price}")
            builder.addFormDataPart("stocks", "${specs[0].specs}")
        } else {
            val json = Gson().toJson(specs)
            builder.addFormDataPart("specs_list", json )
        }
        // The thumbnail part uses whatever mPath holds now, which is the compressed copy when
        // compression succeeded.
        val thumbnaiileFile = File(it.mPath)
        builder.addFormDataPart("thumbnail", thumbnaiileFile.name,
            thumbnaiileFile.asRequestBody("image/*".toMediaTypeOrNull()))
        // Each non-blank path becomes its own repeated details[] file part, so three pictures give
        // three parts.
        if (!detailPics.isNullOrEmpty()) {
            for (i in detailPics) {
                if (TextUtils.isEmpty(i)) {
                    continue
                }
                val fileName = File(i)

                builder.addFormDataPart("details[]", fileName.name,
                    fileName.asRequestBody("image/*".toMediaTypeOrNull()))
            }
        }
        // The result comes back through the commit observer.
        it.mViewModel.institutionGoodAdd(builder.build())
    }

    /**
     * Splits the detail pictures by extension: GIFs pass through unchanged and every other picture
     * is sent to Biscuit.
     */
    private fun compressDetailImg(
        detailPics: List<String>,
        it: InstitutionGoodAddActivity,
        name: String,
        introduce: String,
        goods_func: String,
        goods_prono: String,
        un_grp: String,
        net_wt: String,
        shelf: String,
        place: String,
        origin: String,
        ingreds: String,
        specs: MutableList<SpecBean>
    ) {
        // Compressed results are appended after the GIFs, so the upload order can differ from the
        // pick order: [a.jpg, b.gif] becomes [b.gif, compressed a.jpg].
        val gifs = mutableListOf<String>()
        val others = mutableListOf<String>()
        for (i in detailPics) {
            if (i.endsWith(".gif")) {
                gifs.add(i)
            } else {
                others.add(i)
            }
        }
        if (others.size > 0) {
            Biscuit.with(it)
                .path(others)
                .listener { c ->
                    gifs.addAll(c.mSuccessPaths)

                    compressCommit(it,name, introduce, goods_func, goods_prono, un_grp,
                        net_wt, shelf, place, origin, ingreds, specs, gifs
                    )
                }.build()
                .asyncCompress()
        } else {

            // When every detail picture is a GIF, the form is committed at once without
            // compression.
            compressCommit(it,name, introduce, goods_func, goods_prono, un_grp,
                net_wt, shelf, place, origin, ingreds, specs, gifs
            )
        }
    }


}
