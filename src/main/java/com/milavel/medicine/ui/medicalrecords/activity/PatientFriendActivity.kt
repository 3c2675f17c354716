/*
 * Shows a form for adding a relative's patient record or editing an existing one, depending on
 * whether a non-empty id arrived under "param". In edit mode, initData asks PatientViewModel for
 * the detail, and the detailData observer fills the form and locks the identity fields. Nation,
 * blood type and area come from pickers and are kept in mNation, mBlood and mCity, so they are not
 * read back from the views. Commit validates the input, builds a multipart form and hands it to
 * the view model. The addData and updateData observers then post RefreshEvent(1), show a toast and
 * close the screen.
 */
package com.milavel.medicine.ui.medicalrecords.activity

import com.milavel.base.utils.setBackgroundDividerEnabled
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View

import androidx.core.graphics.drawable.DrawableCompat
import androidx.lifecycle.Observer

import chihane.jdaddressselector.AddressSelector
import chihane.jdaddressselector.BottomDialog

import com.qmuiteam.qmui.util.QMUIViewHelper
import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.milavel.base.bean.currentDialogStyle
import com.milavel.base.bean.RefreshEvent
import com.milavel.base.utils.IDCardCheck
import com.milavel.base.utils.SimpleToast
import com.milavel.medicine.R
import com.milavel.medicine.config.BaseVMActivity
import com.milavel.medicine.ui.medicalrecords.bean.PatientDetail
import com.milavel.medicine.ui.medicalrecords.viewmodel.PatientViewModel

import kotlinx.android.synthetic.main.activity_patient_friend.*

import okhttp3.MultipartBody

import org.greenrobot.eventbus.EventBus

class PatientFriendActivity : BaseVMActivity<PatientViewModel>(), View.OnClickListener {
    /**
     * Null or empty means add mode and anything else means edit mode; onClick, initWidget and
     * initData all branch on it.
     */
    private var mId: String? = null
    /**
     * Holds the chosen nation as its display name, not a code; only add() checks and sends it, and
     * the detail observer never sets it.
     */
    private var mNation = ""
    /**
     * Holds "province city" joined by one space, from either the area picker or the loaded
     * detail's city.
     */
    private var mCity = ""
    /**
     * Holds the blood type as a code from "1" to "4" rather than the letter: picking "AB" at index
     * 2 stores "3".
     */
    private var mBlood = ""
    /**
     * Holds the last loaded detail; it is only used to fill the form.
     */
    private var mBean: PatientDetail? = null
    override fun onClick(v: View?) {
        when (v?.id) {
            // The same button submits in both modes, and a non-empty mId routes it to update().
            R.id.bt_commit -> {
                if (!TextUtils.isEmpty(mId)) {
                    update()
                } else {
                    add()
                }
            }
            R.id.tv_national -> {
                selectNation() //选择民族
            }
            R.id.tv_blood -> {
                selectBlood() //选择血型
            }

            R.id.tv_area -> {
                selectArea()//选择地区
            }
            R.id.tv_birthday -> {
                //由身份证号自动填写
            }
            R.id.tv_sex -> {
                //由身份证号自动填写
            }
        }
    }

    override fun initBundle(bundle: Bundle?): Boolean {
        // Reads the "param" extra that start() puts into the intent.
        mId = bundle?.getString("param")
        return super.initBundle(bundle)
    }

    override fun startObserve() {
        super.startObserve()
        mViewModel.apply {
            // Any value that reaches this observer counts as success because its content is
            // ignored; the progress dialog shown in add() is closed here.
            this?.addData?.observe(this@PatientFriendActivity, Observer {
                dismissProgressDialog()
                EventBus.getDefault().post(RefreshEvent(1))
                SimpleToast.show("添加成功")
                finish()
            })
            this?.updateData?.observe(this@PatientFriendActivity, Observer {
                dismissProgressDialog()
                EventBus.getDefault().post(RefreshEvent(1))
                SimpleToast.show("修改成功")
                finish()
            })
            // Fills the form from the server record and makes relation, name and ID number
            // non-editable, which matches update() sending only blood type, city, height, weight,
            // allergy and note.
            this?.detailData?.observe(this@PatientFriendActivity, Observer {
                dismissProgressDialog()
                mBean = it
                if (mBean != null) {
                    et_relation.setText(mBean?.relation ?: "")
                    et_relation.isClickable = false
                    et_relation.isFocusable = false
                    et_name.setText(mBean?.name ?: "")
                    et_name.isClickable = false
                    et_name.isFocusable = false
                    // Setting this text also fires the ID watcher set in initWidget, which may
                    // fill birthday and sex a second time.
                    tv_idcard.setText(mBean?.card_id ?: "")
                    tv_idcard.isClickable = false
                    tv_idcard.isFocusable = false
                    // Any exception from parsing the stored ID number is swallowed, so birthday
                    // and sex can stay blank without any error shown.
                    try {
                        tv_birthday.text = IDCardCheck.getBirthByIdCard(mBean?.card_id
                                ?: "")
                        tv_sex.text = IDCardCheck.getGenderByIdCard(mBean?.card_id ?: "")
                    } catch (e: Exception) {
                    }
                    tv_national.text = mBean?.nation ?: ""
                    // Nation is shown but cannot be changed in edit mode, so mNation stays empty
                    // there and update() never sends it.
                    tv_national.isEnabled = false
                    // The raw code is kept so that update() passes its blood check and resends the
                    // same value unless the user picks again.
                    mBlood = mBean?.blood_type ?: ""
                    var blood = "未知"
                    // Any code outside "1" to "4", including an empty one, displays as unknown
                    // because blood starts as "未知", while mBlood keeps the raw value.
                    when (mBean?.blood_type ?: "") {
                        "1" -> blood = "A"
                        "2" -> blood = "B"
                        "3" -> blood = "AB"
                        "4" -> blood = "O"
                    }
                    tv_blood.text = blood
                    tv_area.text = mBean?.city ?: ""
                    // Seeding mCity lets update() pass its area check without reopening the
                    // picker.
                    mCity = mBean?.city ?: ""
                    tv_height.setText(mBean?.height ?: "")
                    tv_weight.setText(mBean?.weight ?: "")
                    // Maps the server's bmi code to a label; an empty or unknown code falls to the
                    // else branch and shows "正常", the same as "2".
                    tv_exponent.text = when (mBean?.bmi ?: "") {
                        "1" -> "偏瘦"
                        "2" -> "正常"
                        "3" -> "过重"
                        "4" -> "肥胖"
                        else -> "正常"
                    }
                    tv_allergy.setText(mBean?.allergy ?: "")
                    tv_note.setText(mBean?.note ?: "")
                }
            })
        }
    }

    override fun initWidget() {
        super.initWidget()
        topbar.setBackgroundDividerEnabled(false)
        // An alpha of zero makes the top bar fully transparent, and the title and back icon are
        // set to white.
        topbar.setBackgroundColor(Color.parseColor("#00000000"))
        if (TextUtils.isEmpty(mId)) {
            topbar.setTitle("添加亲友").setTextColor(Color.parseColor("#ffffff"))
        } else {
            topbar.setTitle("编辑亲友信息").setTextColor(Color.parseColor("#ffffff"))
        }
        val button = topbar.addLeftImageButton(R.mipmap.ic_back_black, QMUIViewHelper.generateViewId())
        DrawableCompat.setTint(button.drawable, Color.parseColor("#FFFFFF"))
        button.setOnClickListener {
            finish()
        }
        tv_birthday.setOnClickListener(this)
        tv_sex.setOnClickListener(this)
        tv_national.setOnClickListener(this)
        tv_area.setOnClickListener(this)
        bt_commit.setOnClickListener(this)
        tv_blood.setOnClickListener(this)
        // Birthday and sex are derived only when the whole text passes validateCard, so partial or
        // invalid input leaves the earlier values in place.
        tv_idcard.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if (s != null) {
                    try {
                        if (IDCardCheck.validateCard(s.toString())) {
                            tv_birthday.text = IDCardCheck.getBirthByIdCard(s.toString() ?: "")
                            tv_sex.text = IDCardCheck.getGenderByIdCard(s.toString() ?: "")
                        }
                    } catch (e: Exception) {
                    }

                }
            }

            override fun afterTextChanged(s: Editable?) {

            }
        })
    }

    override fun initData() {
        super.initData()
        // Only edit mode fetches the detail; the detailData observer closes the progress dialog
        // shown here.
        if (!TextUtils.isEmpty(mId)) {
            showProgressDialog()
            mViewModel?.getDetail(mId!!)
        }
    }

    override fun getContentView(): Int = R.layout.activity_patient_friend

    override fun providerVMClass(): Class<PatientViewModel>? = PatientViewModel::class.java
    //选择民族
    private fun selectNation() {
        // Lists 56 ethnic group names, and the chosen name itself becomes mNation.
        val ss = arrayOf("汉族", "蒙古族", "回族", "藏族", "维吾尔族", "苗族", "彝族", "壮族", "布依族", "朝鲜族", "满族", "侗族", "瑶族", "白族", "土家族", "哈尼族", "哈萨克族", "傣族", "黎族", "傈僳族", "佤族", "畲族", "高山族", "拉祜族", "水族", "东乡族", "纳西族", "景颇族", "柯尔克孜族", "土族", "达斡尔族", "仫佬族", "羌族", "布朗族", "撒拉族", "毛南族", "仡佬族", "锡伯族", "阿昌族", "普米族", "塔吉克族", "怒族", "乌孜别克族", "俄罗斯族", "鄂温克族", "德昂族", "保安族", "裕固族", "京族", "塔塔尔族", "独龙族", "鄂伦春族", "赫哲族", "门巴族", "珞巴族", "基诺族")
        QMUIDialog.MenuDialogBuilder(this)
                .addItems(ss) { dialog, which ->
                    mNation = ss[which]
                    tv_national.text = mNation
                    dialog.dismiss()
                }
                .create(currentDialogStyle).show()
    }

    //选择血型
    private fun selectBlood() {
        val ss = arrayOf("A", "B", "AB", "O")
        QMUIDialog.MenuDialogBuilder(this)
                .addItems(ss) { dialog, which ->
                    mBlood = "${which + 1}"
                    tv_blood.text = ss[which]
                    dialog.dismiss()
                }
                .create(currentDialogStyle).show()
    }

    //选择地区
    private fun selectArea() {
        var selector = AddressSelector(this)
        var dialog = BottomDialog(this)
        // Only province and city are kept; county and street from the callback are dropped.
        selector.setOnAddressSelectedListener { province, city, county, street ->
            mCity = province.name + " " + city.name
            tv_area.text = province.name + " " + city.name
            dialog.dismiss()
        }
        dialog.setContentView(selector.view)
        dialog.show()
    }

    //添加亲友信息
    private fun add() {
        // Each field is trimmed, so input made only of spaces counts as empty and fails the checks
        // below.
        val relation = et_relation.text.toString().trim()
        val name = et_name.text.toString().trim()
        val idcard = tv_idcard.text.toString().trim()
        val weight = tv_weight.text.toString().trim()
        val height = tv_height.text.toString().trim()
        val allergy = tv_allergy.text.toString().trim()
        val note = tv_note.text.toString().trim()
        // Checks run in order, and the first one that fails shows a toast and returns without
        // sending any request.
        if (TextUtils.isEmpty(relation)) {
            et_relation.requestFocus()
            SimpleToast.show("请输入亲属关系")
            return
        }
        if (TextUtils.isEmpty(name)) {
            et_name.requestFocus()
            SimpleToast.show("请输入姓名")
            return
        }
        if (TextUtils.isEmpty(idcard)) {
            tv_idcard.requestFocus()
            SimpleToast.show("请输入身份证号")
            return
        }
        // A non-empty ID number that fails validateCard is also rejected, with no focus change.
        if (!IDCardCheck.validateCard(idcard)) {
            SimpleToast.show("请检查身份证号是否正确")
            return
        }
        if (TextUtils.isEmpty(mNation)) {
            SimpleToast.show("请选择民族")
            return
        }
        if (TextUtils.isEmpty(mBlood)) {
            SimpleToast.show("请选择血型")
            return
        }
        if (TextUtils.isEmpty(mCity)) {
            SimpleToast.show("请选择所在地")
            return
        }
        if (TextUtils.isEmpty(height)) {
            SimpleToast.show("请填写身高")
            return
        }
        if (TextUtils.isEmpty(weight)) {
            SimpleToast.show("请填写体重")
            return
        }
        // relationType is always sent as the constant "2", and bloodType carries the numeric code
        // from mBlood.
        val body = MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("name", name)
                .addFormDataPart("relationType", "2")
                .addFormDataPart("relation", relation)
                .addFormDataPart("cardId", idcard)
                .addFormDataPart("nation", mNation)
                .addFormDataPart("bloodType", mBlood)
                .addFormDataPart("city", mCity)
                .addFormDataPart("height", height)
                .addFormDataPart("weight", weight)//添加字符串参数
        // Allergy and note are optional and are left out of the form entirely when they are empty.
        if (!TextUtils.isEmpty(allergy)) {
            body.addFormDataPart("allergy", allergy)//添加字符串参数
        }
        if (!TextUtils.isEmpty(note)) {
            body.addFormDataPart("note", note)//添加字符串参数
        }
        // The addData observer closes this dialog on success.
        showProgressDialog()
        mViewModel?.add(body.build())
    }

    //修改亲友信息
    private fun update() {
        // Only the fields that stay editable in edit mode are read and checked here, since the
        // identity fields are locked.
        val weight = tv_weight.text.toString().trim()
        val height = tv_height.text.toString().trim()
        val allergy = tv_allergy.text.toString().trim()

        val note = tv_note.text.toString().trim()
        if (TextUtils.isEmpty(mBlood)) {
            SimpleToast.show("请选择血型")
            return
        }
        if (TextUtils.isEmpty(mCity)) {
            SimpleToast.show("请选择所在地")
            return
        }
        if (TextUtils.isEmpty(height)) {
            SimpleToast.show("请填写身高")
            return
        }
        if (TextUtils.isEmpty(weight)) {
            SimpleToast.show("请填写体重")
            return
        }
        // mId is non-empty here because onClick only calls update() in that case; it identifies
        // the record on the server.
        var body = MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("bloodType", mBlood)
                .addFormDataPart("city", mCity)
                .addFormDataPart("height", height)
                .addFormDataPart("weight", weight)//添加字符串参数
                .addFormDataPart("id", mId!!)//添加字符串参数
        if (!TextUtils.isEmpty(allergy)) {
            body.addFormDataPart("allergy", allergy)//添加字符串参数
        }
        if (!TextUtils.isEmpty(note)) {
            body.addFormDataPart("note", note)//添加字符串参数
        }
        showProgressDialog()
        mViewModel?.update(body.build())
    }

    companion object {
        /** Opens the form to edit the patient with this id ("param"). */
        fun start(context: Context, id: String) {
            // An empty id also opens the form in add mode, because TextUtils.isEmpty treats it the
            // same as a missing extra.
            context.startActivity(Intent(context, PatientFriendActivity::class.java).putExtra("param", id))
        }
    }
}
