/*
 * Runs an entry application form: the user fills text fields, picks a city, an industry and a
 * licence image, and the form is checked and sent to the server as a multipart request. initBundle
 * reads the mode flag, initWidget wires the click handlers, and initData asks the view model for
 * the industry list. startObserve then handles the view model's results in order: the industry
 * list fills the picker, a successful submission opens a tip dialog, and a signing result opens
 * WebActivity. The fields path and flag are shared by the image picker, compress and commit.
 */
package com.milavel.medicine.ui.institution.activity

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.widget.Toast

import chihane.jdaddressselector.AddressSelector
import chihane.jdaddressselector.BottomDialog
import chihane.jdaddressselector.OnAddressSelectedListener

import com.seek.biscuit.Biscuit
import com.milavel.base.utils.GlideUtitls
import com.milavel.base.utils.SimpleToast
import com.milavel.base.utils.StringUtils
import com.milavel.base.utils.absValue
import com.milavel.base.manager.ActivityController
import com.milavel.medicine.MainActivity
import com.milavel.medicine.R
import com.milavel.medicine.WebActivity
import com.milavel.medicine.config.BaseVMActivity
import com.milavel.medicine.main.dialog.TipDialog
import com.milavel.medicine.ui.institution.dialog.IndustryDialog
import com.milavel.medicine.ui.institution.viewmodel.InstitutionVIewModel
import com.milavel.medicine.ui.qa.bean.QALabel

import java.io.File

import kotlinx.android.synthetic.main.activity_institution_enter.*

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody

class InstitutionEnterActivity :BaseVMActivity<InstitutionVIewModel>(){
    /**
     * Local path of the picked licence image; compress may replace it with the path of the
     * compressed copy before commit reads it.
     */
    var path=""
    /**
     * Mode from the launching bundle; "1" changes the title and adds a flag part to the upload,
     * and any other value, including a missing one, counts as the default mode.
     */
    var flag=""
    override fun providerVMClass(): Class<InstitutionVIewModel> = InstitutionVIewModel::class.java

    override fun getContentView(): Int = R.layout.activity_institution_enter
    override fun initBundle(bundle: Bundle?): Boolean {
        // A missing bundle or key leaves flag as an empty string, so the default title and request
        // are used.
        flag= bundle?.getString("param")?:""
        return super.initBundle(bundle)
    }
    // The compiler here refuses a keyword written against a string ("..."else"...") unless told.
    @Suppress("UNSUPPORTED")
    override fun initWidget() {
        super.initWidget()
        // With flag "1" the first title is shown; every other value gets the second.
        topbar.setTitle(if (flag=="1")"商家入驻"else"机构入驻")
        topbar.addLeftBackImageButton().setOnClickListener { finish() }
        et_city.setOnClickListener { selectArea() }
        tv_industry.setOnClickListener {
            selectIndustry()
        }
        iv_img.setOnClickListener {
            // A limit of one image is passed, so only the first returned path is kept; an empty
            // result leaves the earlier path and preview unchanged.
            GlideUtitls.selectImg(this,1, listOf()){
                if (it.isNotEmpty()){
                    path=it[0]
                    GlideUtitls.loadPhoto(this,iv_img,path,false)
                }
            }
        }
        bt_commit.setOnClickListener { compress() }
    }

    override fun initData() {
        super.initData()

        showProgressDialog()
        // The progress dialog stays up until the industry observer dismisses it.
        mViewModel.institutionIndustry()
    }
    override fun startObserve() {
        super.startObserve()
        mViewModel.apply {

            // Replaces the whole list rather than appending, so a repeated delivery cannot leave
            // duplicate entries in the picker.
            industry.observe(this@InstitutionEnterActivity){
                dismissProgressDialog()
                listIndustry.clear()
                listIndustry.addAll(it)
            }
            commit.observe(this@InstitutionEnterActivity){
                dismissProgressDialog()
                TipDialog(this@InstitutionEnterActivity, "入驻成功！","尊敬的商家，为保障双方权益，请先完成在线签约流程。点击去签约，即可解锁店铺管理全功能！","先逛逛","去签约"){
                    // Index 0 is the first button ("先逛逛"); any other index starts the signing
                    // request, whose result arrives in signData.
                    if (it==0){
                        // Calls ActivityController.finishIgnoreTag with MainActivity's class name,
                        // so the user leaves this form without signing.
                        ActivityController.finishIgnoreTag(arrayOf(MainActivity::class.java.name))

                    }else{
                        showProgressDialog()
                        mViewModel.institutionSign()
                    }
                }

            }
            signData.observe(this@InstitutionEnterActivity){
                dismissProgressDialog()
                // The view model's signing value is passed to WebActivity as its parameter, under
                // the title "签约".
                var params= WebActivity.Params("签约",it)
                startActivity(
                    Intent(this@InstitutionEnterActivity, WebActivity::class.java)
                        .putExtra("param",params)
                )
                // This form is closed once the signing page opens, so going back does not return
                // to a form that has already been sent.
                finish()
            }
        }

    }
    /**
     * Filled only by the industry observer; it stays empty until that response arrives.
     */
    private var listIndustry= mutableListOf<QALabel>()
    private fun selectArea() {
        val selector =
            AddressSelector(this)
        val dialog = BottomDialog(this)
        // Only the city name is written to the field; province, county and street are ignored.
        selector.onAddressSelectedListener = OnAddressSelectedListener { province, city, county, street ->
            et_city.setText(city.name)
            dialog.dismiss()
        }
        dialog.setContentView(selector.view)
        dialog.show()
    }
    private fun selectIndustry(){
        // Taps before the industry list has loaded, or after an empty list comes back, do nothing.
        if (listIndustry.isEmpty())return
        IndustryDialog(this,listIndustry){
            tv_industry.text=it.name
        }
    }
    private fun compress() {
        // Fields are read once here and passed to commit as plain strings; the checks below stop
        // at the first missing or invalid value.
        var shopName=et_shop_name.absValue()
        var mobile=et_mobile.absValue()
        var industry=tv_industry.absValue()
        var business=et_code.absValue()
        var name=et_name.absValue()
        var city=et_city.absValue()
        if (TextUtils.isEmpty(shopName)){
            et_shop_name.requestFocus()
            SimpleToast.show("请输入商家名称")
            return
        }
        if (TextUtils.isEmpty(mobile)){
            Toast.makeText(this@InstitutionEnterActivity,"请输入手机号", Toast.LENGTH_SHORT).show()
            et_mobile.requestFocus()
            return
        }
        // Runs only after the empty check above, so an empty number gets the "请输入手机号" message
        // rather than the format error.
        if (!StringUtils.isValidPhone(mobile)){
            Toast.makeText(this@InstitutionEnterActivity,"手机号格式不正确", Toast.LENGTH_SHORT).show()
            et_mobile.requestFocus()
            return
        }


        if (TextUtils.isEmpty(industry)){
            SimpleToast.show("请选择所属行业")
            return
        }
        if (TextUtils.isEmpty(business)){
            SimpleToast.show("请输入营业执照号")
            return
        }
        if (TextUtils.isEmpty(name)){
            SimpleToast.show("请输入法人姓名")
            return
        }
        if (TextUtils.isEmpty(city)){
            SimpleToast.show("请选择城市")
            return
        }
        // The image is required here, so commit's own check on path always passes on this route.
        if (path.isEmpty()){
            SimpleToast.show("请上传营业执照")
            return
        }
        // GIFs are uploaded as they are; other images are compressed first
        if (path.endsWith(".gif")){
            showProgressDialog()
            commit(shopName,mobile,industry,business,name,city)
        }else{
            val biscuit = Biscuit.with(this)
            biscuit.path(listOf(path)).listener {
                // Biscuit hands back compressed copies; when one exists, the single picked path is
                // swapped for its compressed file so that this file is the one uploaded.
                path=it.mSuccessPaths.firstOrNull()?:path
                commit(shopName,mobile,industry,business,name,city)
            }.build().asyncCompress()
            showProgressDialog()
        }


    }
    /**
     * Builds a form-encoded multipart body whose part names are the server's field names.
     */
    private fun commit(shopName: String, mobile: String, industry: String, business: String, name: String, city: String) {

        showProgressDialog()
        var multipartBody= MultipartBody.Builder().setType(MultipartBody.FORM)
            .addFormDataPart("shop_name",shopName)
            .addFormDataPart("shop_contact",mobile)
            .addFormDataPart("industry",industry)
            .addFormDataPart("business_no",business)
            .addFormDataPart("linkman",name)
            .addFormDataPart("city",city)

        // The flag part is added only in mode "1"; in the default mode the request has no flag
        // part at all.
        if (flag=="1")multipartBody.addFormDataPart("flag","1")
        if (path.isNotEmpty()){
            val file= File(path)
            var file_body = file.asRequestBody("image/*".toMediaTypeOrNull())
            multipartBody.addFormDataPart("business_img",file.name, file_body)
        }
        // The reply arrives through the commit observer, which dismisses the progress dialog and
        // shows the tip dialog.
        mViewModel.institutionEnter(multipartBody.build())
    }

}
