/*
 * Runs a form for creating or editing the user's own patient record. initBundle reads an optional
 * record id, and that id decides the mode. In edit mode initData requests the details, and the
 * detailData observer fills the form and locks name, ID card and nation. The nation, blood and
 * area dialogs store their picks in mNation, mBlood and mCity, and the submit paths read these
 * fields rather than the view text. Commit runs update when an id is present and add otherwise;
 * each validates, builds a multipart form and shows a progress dialog, and the matching observer
 * then posts a refresh event, shows a toast and finishes.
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
import android.widget.EditText
import android.widget.TextView

import androidx.core.graphics.drawable.DrawableCompat

import chihane.jdaddressselector.AddressSelector
import chihane.jdaddressselector.BottomDialog

import com.qmuiteam.qmui.util.QMUIViewHelper
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton
import com.milavel.base.bean.RefreshEvent
import com.milavel.base.bean.currentDialogStyle
import com.milavel.base.config.AccountHelper
import com.milavel.base.utils.GlideUtitls
import com.milavel.base.utils.IDCardCheck
import com.milavel.base.utils.SimpleToast
import com.milavel.medicine.R
import com.milavel.medicine.config.BaseVMActivity
import com.milavel.medicine.ui.medicalrecords.bean.PatientDetail
import com.milavel.medicine.ui.medicalrecords.viewmodel.PatientViewModel

import de.hdodenhof.circleimageview.CircleImageView

import okhttp3.MultipartBody

import org.greenrobot.eventbus.EventBus

class PatientSelfActivity : BaseVMActivity<PatientViewModel>(), View.OnClickListener {
    /**
     * Nation name picked in selectNation; it stays empty until a pick is made, and add refuses to
     * submit while it is empty.
     */
    private var mNation = ""
    /**
     * City sent as "city": either "province city" joined by one space from selectArea, or the
     * stored string copied from loaded details.
     */
    private var mCity = ""
    /**
     * Blood type code sent as "bloodType"; it is filled by selectBlood or from loaded details.
     */
    private var mBlood = ""
    /**
     * Record id from the "param" extra; null or empty means the form is creating a new record.
     */
    private var mId: String? = null
    /**
     * Last loaded detail object, or null if the load returned nothing.
     */
    private var mBean: PatientDetail? = null


    /**
     * Field clicks open pickers, while bt_commit submits; the birthday and sex rows have no
     * handler here because their text comes from the ID card number.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.tv_birthday, R.id.tv_sex -> {

            }
            R.id.tv_national -> {
                selectNation()
            }
            R.id.tv_blood -> {
                selectBlood()
            }
            R.id.tv_area -> {
                selectArea()
            }
            // Mode is chosen only by mId, so a loaded record is always updated and never added a
            // second time.
            R.id.bt_commit -> {
                if (!TextUtils.isEmpty(mId)) {
                    update()
                } else {
                    add()
                }
            }
        }
    }

    /**
     * A null bundle leaves mId null, which puts the form in add mode.
     */
    override fun initBundle(bundle: Bundle?): Boolean {
        mId = bundle?.getString("param")
        return super.initBundle(bundle)
    }

    /**
     * Each observer first dismisses the progress dialog that add, update or initData showed before
     * its request.
     */
    override fun startObserve() {
        super.startObserve()
        mViewModel?.apply {
            addData.observe(this@PatientSelfActivity) {
                dismissProgressDialog()
                // The refresh event is posted before finish so that listening screens can reload
                // the list after the change.
                EventBus.getDefault().post(RefreshEvent(1))
                SimpleToast.show("添加成功")
                finish()
            }
            updateData.observe(this@PatientSelfActivity) {
                dismissProgressDialog()
                EventBus.getDefault().post(RefreshEvent(1))
                SimpleToast.show("修改成功")
                finish()
            }
            // Detail results arrive only in edit mode; a null value just dismisses the dialog and
            // clears mBean.
            detailData.observe(this@PatientSelfActivity) {
                dismissProgressDialog()
                mBean = it
                if (it != null) {
                    findViewById<EditText>(R.id.et_name).setText(it.name)
                    // Name and ID card are made non-clickable and non-focusable because update
                    // never sends them.
                    findViewById<EditText>(R.id.et_name).isClickable = false
                    findViewById<EditText>(R.id.et_name).isFocusable = false
                    findViewById<EditText>(R.id.tv_idcard).setText(it.card_id)
                    findViewById<EditText>(R.id.tv_idcard).isClickable = false
                    findViewById<EditText>(R.id.tv_idcard).isFocusable = false
                    // Birthday and sex are derived from the stored card number; if parsing throws,
                    // both views keep their current text.
                    try {
                        findViewById<TextView>(R.id.tv_birthday).text = IDCardCheck.getBirthByIdCard(it.card_id)
                        findViewById<TextView>(R.id.tv_sex).text = IDCardCheck.getGenderByIdCard(it.card_id)
                    } catch (e: Exception) {

                    }
                    findViewById<TextView>(R.id.tv_national).setText(it.nation)
                    // Disabling nation stops clicks from reaching selectNation, so mNation is not
                    // set in edit mode and update does not send it.
                    findViewById<TextView>(R.id.tv_national).isEnabled = false
                    mBlood = it.blood_type
                    // Blood type is held as a code string "1".."4" matching A, B, AB, O;
                    // selectBlood writes the same code as which + 1. Any other code shows as
                    // unknown while mBlood keeps the unknown value, so an update re-sends it as it
                    // was.
                    findViewById<TextView>(R.id.tv_blood).text = when (it.blood_type) {
                        "1" -> {
                            "A"
                        }
                        "2" -> {
                            "B"
                        }
                        "3" -> {
                            "AB"
                        }
                        "4" -> {
                            "O"
                        }
                        else -> {
                            "未知"
                        }
                    }
                    findViewById<TextView>(R.id.tv_area).setText(it.city)
                    // Copying the city into mCity lets update pass its empty-city check without
                    // the user opening the area picker again.
                    mCity = it.city
                    findViewById<EditText>(R.id.tv_height).setText(it.height)
                    findViewById<EditText>(R.id.tv_weight).setText(it.weight)
                    // BMI codes "1".."4" map to four labels; any other code shows the same label
                    // as "2".
                    findViewById<TextView>(R.id.tv_exponent).text = when (it.bmi) {
                        "1" -> {
                            "偏瘦"
                        }
                        "2" -> {
                            "正常"
                        }
                        "3" -> {
                            "过重"
                        }
                        "4" -> {
                            "肥胖"
                        }
                        else -> {
                            "正常"
                        }
                    }
                    findViewById<EditText>(R.id.tv_allergy).setText(it.allergy)
                    findViewById<EditText>(R.id.tv_note).setText(it.note)
                }
            }
        }
    }

    /**
     * Sets up a transparent top bar with a white title and a white-tinted back arrow that finishes
     * the screen, then wires the click handlers and the ID card watcher.
     */
    override fun initWidget() {
        super.initWidget()
        val topBar = findViewById<QMUITopBarLayout>(R.id.topbar)
        topBar.setBackgroundDividerEnabled(false)
        topBar.setBackgroundColor(Color.parseColor("#00000000"))
        topBar.setTitle("完善信息").setTextColor(Color.parseColor("#ffffff"))
        topBar.addLeftImageButton(R.mipmap.ic_back_black, QMUIViewHelper.generateViewId())
                .apply {
                    DrawableCompat.setTint(this.drawable, Color.parseColor("#FFFFFF"))
                    setOnClickListener {
                        finish()
                    }
                }
        findViewById<TextView>(R.id.tv_birthday).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_sex).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_national).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_area).setOnClickListener(this)
        findViewById<QMUIRoundButton>(R.id.bt_commit).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_blood).setOnClickListener(this)
        // On every edit, a number that passes validateCard fills birthday and sex live; partial
        // numbers fail validation and leave both fields unchanged.
        findViewById<EditText>(R.id.tv_idcard)
                .addTextChangedListener(object : TextWatcher {
                    override fun afterTextChanged(s: Editable?) {
                    }

                    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                    }

                    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                        s?.apply {
                            try {
                                // Fill birthday and sex once a valid ID card number has been typed
                                if (IDCardCheck.validateCard(s.toString())) {
                                    findViewById<TextView>(R.id.tv_birthday).text = IDCardCheck.getBirthByIdCard(s.toString())
                                    findViewById<TextView>(R.id.tv_sex).text = IDCardCheck.getGenderByIdCard(s.toString())
                                }
                            } catch (e: Exception) {

                            }
                        }
                    }
                })
    }

    /**
     * Loads the current user's photo into the portrait only when a user is present; the detail
     * request is made only in edit mode.
     */
    override fun initData() {
        super.initData()
        val user = AccountHelper.getUser()
        user?.apply {
            GlideUtitls.loadPhoto(this@PatientSelfActivity, findViewById<CircleImageView>(R.id.iv_portrait), pic, false)
        }
        if (!TextUtils.isEmpty(mId)) {
            showProgressDialog()
            mViewModel?.getDetail(mId!!)
        }
    }

    /**
     * Shows a fixed menu of nation names; the tapped index selects both the stored value and the
     * displayed text.
     */
    private fun selectNation() {
        val items =
                mutableListOf("汉族", "蒙古族", "回族", "藏族", "维吾尔族", "苗族", "彝族", "壮族", "布依族", "朝鲜族", "满族", "侗族", "瑶族", "白族", "土家族", "哈尼族", "哈萨克族", "傣族", "黎族", "傈僳族", "佤族", "畲族", "高山族", "拉祜族", "水族", "东乡族", "纳西族", "景颇族", "柯尔克孜族", "土族", "达斡尔族", "仫佬族", "羌族", "布朗族", "撒拉族", "毛南族", "仡佬族", "锡伯族", "阿昌族", "普米族", "塔吉克族", "怒族", "乌孜别克族", "俄罗斯族", "鄂温克族", "德昂族", "保安族", "裕固族", "京族", "塔塔尔族", "独龙族", "鄂伦春族", "赫哲族", "门巴族", "珞巴族", "基诺族")
        QMUIDialog.MenuDialogBuilder(this)
                .addItems(items.toTypedArray()) { dialog, which ->
                    mNation = items[which]
                    findViewById<TextView>(R.id.tv_national).text = mNation
                    dialog.dismiss()
                }
                .create(currentDialogStyle).show()
    }

    private fun selectBlood() {
        val items = mutableListOf("A", "B", "AB", "O")
        QMUIDialog.MenuDialogBuilder(this)
                .addItems(items.toTypedArray()) { dialog, which ->
                    mBlood = "${which + 1}"
                    findViewById<TextView>(R.id.tv_blood).text = items[which]
                    dialog.dismiss()
                }
                .create(currentDialogStyle).show()
    }

    /**
     * Opens the address selector in a bottom dialog; only the province and city are kept. For
     * example, province P and city C give "P C", while county and street are ignored.
     */
    private fun selectArea() {
        val selector = AddressSelector(this)
        val dialog = BottomDialog(this)
        selector.setOnAddressSelectedListener { province, city, county, street ->
            mCity = "${province.name} ${city.name}"
            findViewById<TextView>(R.id.tv_area).text = "${province.name} ${city.name}"
            dialog.dismiss()
        }
        dialog.setContentView(selector.view)
        dialog.show()
    }

    /**
     * Creates a new record for the user. Checks run in a fixed order (name, ID card present, ID
     * card valid, nation, blood, city, height, weight), and the first failure shows one toast and
     * stops.
     */
    private fun add() {
        val name = findViewById<EditText>(R.id.et_name).text.toString().trim()
        val idCard = findViewById<EditText>(R.id.tv_idcard).text.toString().trim()
        val weight = findViewById<EditText>(R.id.tv_weight).text.toString().trim()
        val height = findViewById<EditText>(R.id.tv_height).text.toString().trim()
        val allergy = findViewById<EditText>(R.id.tv_allergy).text.toString().trim()
        val note = findViewById<EditText>(R.id.tv_note).text.toString().trim()
        if (TextUtils.isEmpty(name)) {
            // Focus moves only for the name and ID card fields, which are the only typed inputs
            // checked before the picker fields.
            findViewById<EditText>(R.id.et_name).requestFocus()
            SimpleToast.show("请输入姓名")
            return
        }
        if (TextUtils.isEmpty(idCard)) {
            findViewById<EditText>(R.id.tv_idcard).requestFocus()
            SimpleToast.show("请输入身份证号")
            return
        }
        if (!IDCardCheck.validateCard(idCard)) {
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
        // relationType "1" and the fixed relation label mark the record as the user's own; the
        // other required parts come from the checked values.
        val builder =
                MultipartBody.Builder()
                        .setType(MultipartBody.FORM)
                        .addFormDataPart("name", name)
                        .addFormDataPart("relationType", "1")
                        .addFormDataPart("relation", "本人")
                        .addFormDataPart("cardId", idCard)
                        .addFormDataPart("nation", mNation)
                        .addFormDataPart("bloodType", mBlood)
                        .addFormDataPart("city", mCity)
                        .addFormDataPart("height", height)
                        .addFormDataPart("weight", weight)

        // Allergy and note are optional and are left out of the form when blank rather than sent
        // empty.
        if (!TextUtils.isEmpty(allergy)) {
            builder.addFormDataPart("allergy", allergy)
        }
        if (!TextUtils.isEmpty(note)) {
            builder.addFormDataPart("note", note)
        }
        showProgressDialog()
        mViewModel?.add(builder.build())
    }

    /**
     * Sends only the fields still editable in edit mode, plus the record id; name, ID card and
     * nation are not validated or sent.
     */
    private fun update() {
        val weight = findViewById<EditText>(R.id.tv_weight).text.toString().trim()
        val height = findViewById<EditText>(R.id.tv_height).text.toString().trim()
        val allergy = findViewById<EditText>(R.id.tv_allergy).text.toString().trim()
        val note = findViewById<EditText>(R.id.tv_note).text.toString().trim()
        // mBlood normally holds the loaded code here, so this check fails only if the details had
        // an empty blood type.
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
        // The form carries "id" so the record is changed in place; the result arrives through
        // updateData.
        val builder =
                MultipartBody.Builder()
                        .setType(MultipartBody.FORM)
                        .addFormDataPart("bloodType", mBlood)
                        .addFormDataPart("city", mCity)
                        .addFormDataPart("height", height)
                        .addFormDataPart("weight", weight)
                        .addFormDataPart("id", mId!!)

        if (!TextUtils.isEmpty(allergy)) {
            builder.addFormDataPart("allergy", allergy)
        }
        if (!TextUtils.isEmpty(note)) {
            builder.addFormDataPart("note", note)
        }
        showProgressDialog()
        mViewModel?.update(builder.build())
    }

    override fun getContentView(): Int {
        return R.layout.activity_patient_self
    }

    override fun providerVMClass(): Class<PatientViewModel> {
        return PatientViewModel::class.java
    }

    /**
     * Launching without the "param" extra leaves mId null and opens the form in add mode.
     */
    companion object {
        /** Opens the form to edit the patient with this id ("param"). */
        fun start(context: Context, id: String) {
            context.startActivity(Intent(context, PatientSelfActivity::class.java).putExtra("param", id))
        }
    }
}
