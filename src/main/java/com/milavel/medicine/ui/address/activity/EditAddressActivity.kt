/*
 * Edits a single delivery address, or creates one when no AdressBean arrives under the "param"
 * extra. initBundle decides the mode, initData pre-fills the form from the bean, and the region
 * picker and default toggle keep the province/city/county fields and mDefault current. On save,
 * the form is validated and posted as a multipart form through the view model. The observers set
 * up in startObserve close the progress dialog, post RefreshEvent(2), show a toast and finish the
 * screen.
 */
package com.milavel.medicine.ui.address.activity

import com.milavel.base.utils.setBackgroundDividerEnabled
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import chihane.jdaddressselector.AddressSelector
import chihane.jdaddressselector.BottomDialog

import com.qmuiteam.qmui.util.QMUIViewHelper
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.milavel.base.bean.RefreshEvent
import com.milavel.base.utils.SimpleToast
import com.milavel.base.utils.StringUtils
import com.milavel.medicine.R
import com.milavel.medicine.config.BaseVMActivity
import com.milavel.medicine.ui.address.bean.AdressBean
import com.milavel.medicine.ui.address.viewmodel.EditAddressViewModel

import okhttp3.MultipartBody

import org.greenrobot.eventbus.EventBus

class EditAddressActivity : BaseVMActivity<EditAddressViewModel>(), View.OnClickListener {

    override fun getContentView(): Int {
        return R.layout.activity_edit_address
    }

    /***地址实例***/
    private var mAddress: AdressBean? = null

    /**
     * Mirrors the default-address toggle. It is sent as is_default "1" when on and "2" when off.
     */
    private var mDefault = false

    private var mSelector: AddressSelector? = null

    /**
     * These hold the chosen region. They stay empty until initData or resetCity fills them, and
     * the save checks use an empty mProvince to mean no region was picked.
     */
    private var mProvince: String = ""
    private var mCity: String = ""
    private var mCountry: String = ""

    /**
     * The provinces in this list get their city and county shifted by resetCity.
     */
    private val cityList = listOf("北京", "上海", "天津", "重庆")

    override fun providerVMClass(): Class<EditAddressViewModel>? {
        return EditAddressViewModel::class.java
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.tv_area -> {
                selectArea()
            }
            R.id.iv_default -> {
                setDefault()
            }
        }
    }

    /**
     * mAddress is set only when the "param" extra is present. Its null or non-null value then
     * picks the title, the save action and whether initData fills the form.
     */
    override fun initBundle(bundle: Bundle?): Boolean {
        if (bundle != null) {
            if (bundle.getSerializable("param") != null) {
                mAddress = bundle.getSerializable("param") as AdressBean
            }

        }
        return super.initBundle(bundle)
    }

    override fun startObserve() {
        super.startObserve()
        mViewModel?.apply {

            // Add and update succeed the same way: hide the progress shown before the request,
            // post RefreshEvent(2) so listeners can reload, show a toast and close the screen.
            addData.observe(this@EditAddressActivity, {
                dismissProgressDialog()
                EventBus.getDefault().post(RefreshEvent(2))
                SimpleToast.show("添加成功")
                finish()
            })

            updateData.observe(this@EditAddressActivity, {
                dismissProgressDialog()
                EventBus.getDefault().post(RefreshEvent(2))
                SimpleToast.show("修改成功")
                finish()
            })

            // A result on addressData only hides the progress dialog and changes no form state.
            addressData.observe(this@EditAddressActivity, {
                dismissProgressDialog()
            })
        }
    }

    override fun initWidget() {
        super.initWidget()
        val mTopbar = findViewById<QMUITopBarLayout>(R.id.topbar)
        mTopbar?.apply {
            if (mAddress == null) {
                setTitle("新建收货地址")
            } else {
                setTitle("更新收货地址")
            }
            setBackgroundDividerEnabled(true)
            addLeftBackImageButton().setOnClickListener { finish() }
            // The save button calls the view model's add when no address was passed in, and its
            // update otherwise.
            addRightTextButton("保存", QMUIViewHelper.generateViewId()).setOnClickListener {
                if (mAddress == null) {
                    addAddress()
                } else {
                    updateAddress()
                }
            }
        }
        findViewById<TextView>(R.id.tv_area).setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_default).setOnClickListener(this)
    }

    override fun initData() {
        super.initData()
        if (mAddress != null) {
            findViewById<EditText>(R.id.et_name).setText(mAddress?.name)
            findViewById<EditText>(R.id.et_phone).setText(mAddress?.phone)
            mProvince = mAddress?.province?:""
            mCity = mAddress?.city?:""
            mCountry = mAddress?.county?:""
            // The pre-filled area text separates the three parts with spaces, while resetCity
            // later writes them without separators.
            findViewById<TextView>(R.id.tv_area).text =
                String.format("%s %s %s", mAddress?.province, mAddress?.city, mAddress?.county)
            findViewById<EditText>(R.id.et_address).setText(mAddress?.address)
            // Only the value "1" turns the toggle on. Any other value, including null, leaves
            // mDefault false and shows the closed icon.
            if ("1".equals(mAddress?.is_default)) {
                mDefault = true
                findViewById<ImageView>(R.id.iv_default).setImageResource(R.mipmap.ic_address_default_open)
            } else {
                findViewById<ImageView>(R.id.iv_default).setImageResource(R.mipmap.ic_addredd_default_close)
            }
        }
    }

    /***校正直辖市***/
    private fun resetCity(province: String, city: String, country: String) {
        // For a province in cityList the picker's levels are moved up one step. For example, 北京,
        // X, Y gives mCity 北京 and mCountry X, and Y is dropped. Any other province keeps its three
        // levels as selected.
        mProvince = province
        if (cityList.contains(province)) {
            mCity = province
            mCountry = city
        } else {
            mCity = city
            mCountry = country
        }
        findViewById<TextView>(R.id.tv_area).text = "$mProvince$mCity$mCountry"
    }

    /***选择地区***/
    private fun selectArea() {
        // A new selector and dialog are made on every tap, so earlier picks are not kept. The
        // street argument is ignored.
        mSelector = AddressSelector(this)
        val dialog = BottomDialog(this)
        mSelector?.setOnAddressSelectedListener(AddressSelector.OnAddressSelectedListener { province, city, county, street ->
            resetCity(province.name, city.name, county.name)
            dialog.dismiss()
        })
        // The `!!` holds because mSelector was assigned a few lines above.
        dialog.setContentView(mSelector!!.view)
        dialog.show()
    }

    /***是否设为默认***/
    private fun setDefault() {
        if (mDefault) {
            mDefault = false
            findViewById<ImageView>(R.id.iv_default).setImageResource(R.mipmap.ic_addredd_default_close)
        } else {
            mDefault = true
            findViewById<ImageView>(R.id.iv_default).setImageResource(R.mipmap.ic_address_default_open)
        }
    }

    /***添加收货地址***/
    private fun addAddress() {
        // The checks run in order: name, empty phone, phone format, region, then detail. The first
        // failure focuses its field where there is one, shows a toast and returns before any
        // request is made.
        val name = findViewById<EditText>(R.id.et_name).text.toString().trim()
        val phone = findViewById<EditText>(R.id.et_phone).text.toString().trim()
        val detail = findViewById<EditText>(R.id.et_address).text.toString().trim()
        if (TextUtils.isEmpty(name)) {
            findViewById<EditText>(R.id.et_name).requestFocus()
            SimpleToast.show("请填写收货人姓名")
            return
        }
        if (TextUtils.isEmpty(phone)) {
            findViewById<EditText>(R.id.et_phone).requestFocus()
            SimpleToast.show("请填写收货人手机号")
            return
        }
        if (!StringUtils.isValidPhone(phone)) {
            findViewById<EditText>(R.id.et_phone).requestFocus()
            SimpleToast.show("请填写合理手机号")
            return
        }
        // The region check moves no focus because the area is picked through the dialog rather
        // than typed.
        if (TextUtils.isEmpty(mProvince)) {
            SimpleToast.show("请选择所在地区")
            return
        }
        if (TextUtils.isEmpty(detail)) {
            findViewById<EditText>(R.id.et_address).requestFocus()
            SimpleToast.show("请填写详细地址")
            return
        }
        val build = MultipartBody.Builder()
            .setType(MultipartBody.FORM)
            .addFormDataPart("name", name)
            .addFormDataPart("phone", phone)
            .addFormDataPart("province", mProvince)
            .addFormDataPart("city", mCity)
            .addFormDataPart("county", mCountry)
            .addFormDataPart("address", detail)
            .addFormDataPart("county", mCountry)
        if (mDefault) {
            build.addFormDataPart("is_default", "1")
        } else {
            build.addFormDataPart("is_default", "2")
        }
        // The progress dialog opened here is closed by the addData observer.
        showProgressDialog()
        mViewModel?.add(build.build())
    }

    /***修改收货地址***/
    private fun updateAddress() {
        // This runs the same validation and form building as addAddress, and also adds the record
        // id so the server knows which address to change.
        val name = findViewById<EditText>(R.id.et_name).text.toString().trim()
        val phone = findViewById<EditText>(R.id.et_phone).text.toString().trim()
        val detail = findViewById<EditText>(R.id.et_address).text.toString().trim()
        if (TextUtils.isEmpty(name)) {
            findViewById<EditText>(R.id.et_name).requestFocus()
            SimpleToast.show("请填写收货人姓名")
            return
        }
        if (TextUtils.isEmpty(phone)) {
            findViewById<EditText>(R.id.et_phone).requestFocus()
            SimpleToast.show("请填写收货人手机号")
            return
        }
        if (!StringUtils.isValidPhone(phone)) {
            findViewById<EditText>(R.id.et_phone).requestFocus()
            SimpleToast.show("请填写合理手机号")
            return
        }
        if (TextUtils.isEmpty(mProvince)) {
            SimpleToast.show("请选择所在地区")
            return
        }
        if (TextUtils.isEmpty(detail)) {
            findViewById<EditText>(R.id.et_address).requestFocus()
            SimpleToast.show("请填写详细地址")
            return
        }
        val build = MultipartBody.Builder()
            .setType(MultipartBody.FORM)
            .addFormDataPart("name", name)
            .addFormDataPart("phone", phone)
            .addFormDataPart("province", mProvince)
            .addFormDataPart("city", mCity)
            .addFormDataPart("county", mCountry)
            .addFormDataPart("address", detail)
            .addFormDataPart("county", mCountry)
        // mAddress is non-null here because the save button only calls updateAddress when an
        // address was passed in.
        mAddress?.apply {
            build.addFormDataPart("id", id)
        }
        if (mDefault) {
            build.addFormDataPart("is_default", "1")
        } else {
            build.addFormDataPart("is_default", "2")
        }
        // The progress dialog opened here is closed by the updateData observer.
        showProgressDialog()
        mViewModel?.update(build.build())
    }

}
