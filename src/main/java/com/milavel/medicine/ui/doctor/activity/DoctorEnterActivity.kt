/*
 * Collects a doctor's registration details (phone, name, age, sex, city and a two-level
 * department), checks them in order, and posts them as a multipart form through the view model.
 * initData shows a progress dialog and asks for the department list. The department observer hides
 * that dialog and refills mDepartment, which the department picker needs before it will open. The
 * sex, city and department pickers write their choices into text fields, and department ids into
 * fields, which commit reads back. When the commit result arrives, a tip dialog offers either
 * returning to the main screen or opening DoctorSignActivity with the returned doctor_id.
 */
package com.milavel.medicine.ui.doctor.activity

import android.content.Intent
import android.text.TextUtils
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast

import androidx.lifecycle.Observer

import chihane.jdaddressselector.AddressSelector
import chihane.jdaddressselector.BottomDialog

import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton
import com.milavel.base.bean.currentDialogStyle
import com.milavel.base.utils.SimpleToast
import com.milavel.base.utils.StringUtils
import com.milavel.medicine.R
import com.milavel.medicine.config.BaseVMActivity
import com.milavel.medicine.main.dialog.TipDialog
import com.milavel.medicine.ui.doctor.dialog.DepartmentDialog
import com.milavel.medicine.ui.doctor.viewmodel.DoctorEnterVIewModel
import com.milavel.medicine.ui.qa.bean.QALabel

import com.milavel.base.manager.ActivityController

import okhttp3.MultipartBody

class DoctorEnterActivity : BaseVMActivity<DoctorEnterVIewModel>() {

    /**
     * Filled only by the department observer. While the request is pending or returns nothing,
     * selectDepartment opens no picker.
     */
    private val mDepartment: MutableList<QALabel> = mutableListOf()
    /**
     * Set only by the department picker callback. commit refuses to submit while this is empty,
     * but sends department2_id as it stands.
     */
    private var department_id = ""
    private var department2_id = ""

    override fun initWidget() {
        super.initWidget()
        findViewById<QMUITopBarLayout>(R.id.topbar).apply {
            setTitle("医生入驻")
            addLeftBackImageButton().setOnClickListener { finish() }
        }
        findViewById<TextView>(R.id.et_sex).setOnClickListener {
            updateSex()
        }

        findViewById<TextView>(R.id.et_city).setOnClickListener { selectArea() }

        findViewById<TextView>(R.id.et_department).setOnClickListener { selectDepartment() }


        findViewById<QMUIRoundButton>(R.id.bt_commit).setOnClickListener { commit() }
    }

    override fun initData() {
        super.initData()
        // This dialog is dismissed only when the department LiveData emits.
        showProgressDialog()
        mViewModel.getDepartment_2()
    }

    override fun startObserve() {
        super.startObserve()
        mViewModel.apply {
            department.observe(this@DoctorEnterActivity, Observer {
                dismissProgressDialog()
                // The list is replaced, not appended to, so a repeated emission leaves no
                // duplicate departments.
                mDepartment.clear()
                mDepartment.addAll(it)
            })
            commit.observe(this@DoctorEnterActivity, Observer {
                dismissProgressDialog()
                TipDialog(
                    this@DoctorEnterActivity, "入驻成功！",
                    "根据互联网诊疗规范要求，线上图文会诊、视频会诊，需要上传执业医师资格证书和签约，您是否签约?",
                    "先逛逛", "去签约"
                ) { index ->
                    // 0: keep browsing (back to the main screen), otherwise go to signing
                    if (index == 0) {
                        ActivityController.finishIgnoreTag(*arrayOf("com.milavel.medicine.MainActivity"))
                    } else {
                        // The doctor_id from the commit result is passed under the "param" key.
                        // The activity then finishes, so Back does not return to the submitted
                        // form.
                        val intent = Intent(this@DoctorEnterActivity, DoctorSignActivity::class.java)
                        intent.putExtra("param", it.doctor_id)
                        startActivity(intent)
                        finish()
                    }
                }
            })
        }
    }

    private fun updateSex() {
        // The chosen label is written into et_sex as it stands. commit later compares it with "男"
        // to build the sex code.
        val ss = arrayOf("男", "女")
        QMUIDialog.MenuDialogBuilder(this)
            .addItems(ss) { dialog, which ->
                findViewById<TextView>(R.id.et_sex).text = ss[which]
                dialog.dismiss()
            }.create(currentDialogStyle).show()
    }


    private fun selectDepartment() {
        if (mDepartment.isEmpty()) {
            return
        }
        // The callback gives a first-level and a second-level item. Both ids are stored, and the
        // field shows their names joined by a hyphen, for example "A-B".
        DepartmentDialog(this, mDepartment) { item1, item2 ->
            department_id = item1.id
            department2_id = item2.id
            findViewById<TextView>(R.id.et_department).text = "${item1.name}-${item2.name}"
        }
    }


    private fun selectArea() {
        with(AddressSelector(this@DoctorEnterActivity)) {
            val dialog = BottomDialog(this@DoctorEnterActivity)
            // Only the city name is kept; province, county and street are ignored. The bottom
            // dialog is dismissed here because it only wraps the selector's view.
            setOnAddressSelectedListener { province, city, county, street ->
                findViewById<TextView>(R.id.et_city).text = city.name
                dialog.dismiss()
            }
            dialog.setContentView(view)
            dialog.show()
        }
    }

    private fun commit() {
        val mobile = findViewById<EditText>(R.id.et_mobile).text.toString().trim()
        val name = findViewById<EditText>(R.id.et_name).text.toString().trim()
        val age = findViewById<EditText>(R.id.et_age).text.toString().trim()
        val sex = findViewById<TextView>(R.id.et_sex).text.toString().trim()
        val city = findViewById<TextView>(R.id.et_city).text.toString().trim()
        // Checks run field by field in this order. The first failure shows a toast, focuses the
        // edit text where there is one, and returns before any request is made.
        if (TextUtils.isEmpty(mobile)) {
            Toast.makeText(this, "请输入手机号", Toast.LENGTH_SHORT).show()
            findViewById<EditText>(R.id.et_mobile).requestFocus()
            return
        }
        if (!StringUtils.isValidPhone(mobile)) {
            Toast.makeText(this, "手机号格式不正确", Toast.LENGTH_SHORT).show()
            findViewById<EditText>(R.id.et_mobile).requestFocus()
            return
        }
        if (TextUtils.isEmpty(name)) {
            findViewById<EditText>(R.id.et_name).requestFocus()
            SimpleToast.show("请输入姓名")
            return
        }
        if (TextUtils.isEmpty(age)) {
            findViewById<EditText>(R.id.et_age).requestFocus()
            SimpleToast.show("请输入年龄")
            return
        }

        if (TextUtils.isEmpty(sex)) {
            SimpleToast.show("请选择性别")
            return
        }

        if (TextUtils.isEmpty(city)) {
            SimpleToast.show("请选择城市")
            return
        }
        if (TextUtils.isEmpty(department_id)) {
            SimpleToast.show("请选择科室")
            return
        }

        // Example: "男" gives "1". Any other non-empty text, which from the picker can only be "女",
        // gives "2".
        val sexDescribe = if (sex == "男") "1" else "2"

        // This dialog is dismissed by the commit observer once the result arrives.
        showProgressDialog()
        val body = MultipartBody.Builder().setType(MultipartBody.FORM)
            .addFormDataPart("username", name)
            .addFormDataPart("phone", mobile)
            .addFormDataPart("age", age)
            .addFormDataPart("sex", sexDescribe)
            .addFormDataPart("city", city)
            .addFormDataPart("department_id", department_id)
            .addFormDataPart("department2_id", department2_id)
        mViewModel.commit(body.build())
    }

    override fun getContentView() = R.layout.activity_doctor_enter

    override fun providerVMClass() = DoctorEnterVIewModel::class.java
}
