/*
 * Collects the same lab and history form as the blood-pressure screen, without a hypotensor
 * choice, and posts it as multipart form data through HealthClockAddViewModel. Tapping commit runs
 * commitSupplementInfo, which validates the fields and shows a progress dialog. The supInfo
 * observer then dismisses it, opens HealthClockAddActivity and finishes the host activity.
 */
package com.milavel.medicine.ui.healthclock.fragment

import android.content.Intent
import android.view.View
import android.widget.EditText

import androidx.lifecycle.Observer

import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton
import com.milavel.base.utils.SimpleToast
import com.milavel.base.utils.argument
import com.milavel.medicine.R
import com.milavel.medicine.config.BaseVMFragment
import com.milavel.medicine.ui.healthclock.activity.HealthClockAddActivity
import com.milavel.medicine.ui.healthclock.viewmodel.HealthClockAddViewModel
import com.milavel.medicine.view.Limit3EditText

import okhttp3.MultipartBody

/**
 *血脂管理
 */
class SupplementBloodWeigheManageFragment:BaseVMFragment<HealthClockAddViewModel>(){
    companion object{
        /**
         * Sets type and patient id through the argument-delegated properties; both are sent with
         * each submit and reused in the next screen's extra.
         */
        fun newInstance(type:String,patientId:String):SupplementBloodWeigheManageFragment{
            val fragment = SupplementBloodWeigheManageFragment()
            fragment.mType = type
            fragment.patientId = patientId
            return fragment
        }
    }
    override fun getLayoutId(): Int = R.layout.fragment_supplement_bloodweightmanage_layout

    override fun providerVMClass(): Class<HealthClockAddViewModel> = HealthClockAddViewModel::class.java

    override fun initWidget(root: View) {
        super.initWidget(root)
        requireView().findViewById<QMUIRoundButton>(R.id.commitBtn).setOnClickListener {
            commitSupplementInfo()
        }
        // Puts the cursor in the first field that submit checks.
        requireView().findViewById<Limit3EditText>(R.id.homocysteineBlood).requestFocus()
    }

    override fun startObserve() {
        super.startObserve()
        // Fires when supInfo emits. The param extra joins patient id and type with a pipe, e.g.
        // "42|3" for patient 42 and type 3, and the new activity is started before the host
        // activity finishes.
        mViewModel.supInfo.observe(this, Observer{
            dismissProgressDialog()
            SimpleToast.show("提交成功")
            activity?.let {
                val intent = Intent(it, HealthClockAddActivity::class.java)
                intent.putExtra("param", "$patientId|$mType")
                it.startActivity(intent)
            }
            activity?.finish()
        })
    }
    /**
     * Checks fields in form order and returns at the first empty one with a toast naming it, so
     * nothing is sent until all seven are filled. Only emptiness is tested, so text of spaces
     * passes. The progress dialog opens only once every check has passed.
     */
    fun commitSupplementInfo(){
        val homocysteine = requireView().findViewById<Limit3EditText>(R.id.homocysteineBlood).text.toString()
        if (homocysteine.isEmpty()){
            SimpleToast.show("请填写血液同型半胱氨酸")
            return
        }
        val totalCholesterol = requireView().findViewById<Limit3EditText>(R.id.totalCholesterol).text.toString()
        if (totalCholesterol.isEmpty()){
            SimpleToast.show("请填写总胆固醇")
            return
        }
        val triglyceride = requireView().findViewById<Limit3EditText>(R.id.triglyceride).text.toString()
        if (triglyceride.isEmpty()){
            SimpleToast.show("请填写甘油三酯")
            return
        }
        val ldl = requireView().findViewById<Limit3EditText>(R.id.ldl).text.toString()
        if (ldl.isEmpty()){
            SimpleToast.show("请填写LDL")
            return
        }
        val hdl = requireView().findViewById<Limit3EditText>(R.id.hdl).text.toString()
        if (hdl.isEmpty()){
            SimpleToast.show("请填写HDL")
            return
        }
        val medication = requireView().findViewById<EditText>(R.id.otherDrugEdt).text.toString()
        if (medication.isEmpty()){
            SimpleToast.show("请填写其他使用的药物，如没有请写：无")
            return
        }
        val medicalHistory = requireView().findViewById<EditText>(R.id.medicalHistory).text.toString()
        if (medicalHistory.isEmpty()){
            SimpleToast.show("请详细描述病史，如没有请写：无")
            return
        }
        // Same part names as the blood-pressure screen except that usage is absent; patient id and
        // type lead the form.
        val body = MultipartBody.Builder()
            .setType(MultipartBody.FORM)
            .addFormDataPart("patient_id",patientId)
            .addFormDataPart("type",mType)
            .addFormDataPart("homocysteine_blood",homocysteine)
            .addFormDataPart("total_cholesterol",totalCholesterol)
            .addFormDataPart("triglyceride",triglyceride)
            .addFormDataPart("ldl",ldl)
            .addFormDataPart("hdl",hdl)
            .addFormDataPart("medication",medication)
            .addFormDataPart("medical_history",medicalHistory)
        showProgressDialog()
        mViewModel.addSupplementaryInfo(body.build())
    }
    private var mType by argument("")
    private var patientId by argument("")
}
