/*
 * Collects a supplementary lab form (homocysteine, total cholesterol, triglyceride, LDL, HDL,
 * other drugs, history, plus a picked hypotensor option) and posts it as multipart form data
 * through HealthClockAddViewModel. Hypotensor options load on demand. The first tap on the
 * hypotensor field calls getClockInfo, and the clockInfo observer builds and shows a single-choice
 * dialog that later taps reuse. Submitting shows a progress dialog. The supInfo observer then
 * dismisses it, opens HealthClockAddActivity and finishes the host activity.
 */
package com.milavel.medicine.ui.healthclock.fragment

import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView

import androidx.lifecycle.Observer

import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton
import com.milavel.base.bean.currentDialogStyle
import com.milavel.base.utils.SimpleToast
import com.milavel.base.utils.argument
import com.milavel.medicine.R
import com.milavel.medicine.config.BaseVMFragment
import com.milavel.medicine.ui.healthclock.activity.HealthClockAddActivity
import com.milavel.medicine.ui.healthclock.viewmodel.HealthClockAddViewModel
import com.milavel.medicine.view.Limit3EditText

import okhttp3.MultipartBody

/**
 * 血压管理
 */
class SupplementBloodPressureFragment:BaseVMFragment<HealthClockAddViewModel>(){
    companion object{
        /**
         * The type and patient id go into the arguments. They are sent with every submit
         * and passed on to the next screen.
         */
        fun newInstance(type:String,patientId:String):SupplementBloodPressureFragment{
            val fragment = SupplementBloodPressureFragment()
            fragment.mType = type
            fragment.patientId = patientId
            return fragment
        }
    }
    //降压药选项
    var hypList:Array<String> = arrayOf("")
    /**
     * Built only when clockInfo delivers a non-empty list; while it is null, tapping the
     * hypotensor field starts a fetch instead of showing a dialog.
     */
    var dialog:QMUIDialog.CheckableDialogBuilder?=null
    override fun getLayoutId(): Int = R.layout.fragment_supplement_bloodpressure_layout

    override fun providerVMClass(): Class<HealthClockAddViewModel> = HealthClockAddViewModel::class.java

    override fun initWidget(root: View) {
        super.initWidget(root)
        requireView().findViewById<TextView>(R.id.hypotensor).setOnClickListener{
            // The dialog is reused only if it exists and options are present; otherwise the
            // options are requested again, and the observer below shows the dialog when they
            // arrive.
            if (dialog != null&&hypList.isNotEmpty()){
                // Preselects the option matching the field's current text; indexOf gives -1 when
                // the text matches no option, as before anything is picked.
                dialog!!.setCheckedIndex(hypList.indexOf(requireView().findViewById<TextView>(R.id.hypotensor).text))
                dialog!!.show()
            }else{
                showProgressDialog()
                mViewModel.getClockInfo("1")
            }
        }

        requireView().findViewById<QMUIRoundButton>(R.id.commitBtn).setOnClickListener {
            commitSupplementInfo()
        }
        requireView().findViewById<Limit3EditText>(R.id.homocysteineBlood).requestFocus()
    }

    override fun startObserve() {
        super.startObserve()
        mViewModel.clockInfo.observe(this, Observer {
            // Dismissed before the empty check so the progress dialog closes even when no options
            // come back.
            dismissProgressDialog()
            hypList = it.hypotensor.toTypedArray()
            // With no options nothing is shown, and because hypList is now empty the next tap
            // fetches again.
            if (hypList.isEmpty())return@Observer
            dialog = QMUIDialog.CheckableDialogBuilder(mContext)
            // Picking item i closes the dialog and writes hypList[i] into the hypotensor field,
            // whose text is later sent as usage.
            dialog!!.addItems(hypList){
                    di, i ->
                di.dismiss()
                requireView().findViewById<TextView>(R.id.hypotensor).text = hypList[i]
            }
            dialog!!.setCheckedIndex(hypList.indexOf(requireView().findViewById<TextView>(R.id.hypotensor).text))
            dialog!!.create(currentDialogStyle)
            dialog!!.show()
        })
        // Fires when supInfo emits. The next screen gets param as patient id and type joined by a
        // pipe, e.g. "42|3" for patient 42 and type 3, and it is started before the host activity
        // finishes.
        mViewModel.supInfo.observe(this,Observer{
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
     * Reads the fields in form order and returns at the first empty one with a toast naming it;
     * only emptiness is tested, so text of spaces passes. The hypotensor choice is not required
     * and is sent as usage even when blank. The progress dialog opens only after every check
     * passes.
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
        val body = MultipartBody.Builder()
            .setType(MultipartBody.FORM)
            .addFormDataPart("patient_id",patientId)
            .addFormDataPart("type",mType)
            .addFormDataPart("homocysteine_blood",homocysteine)
            .addFormDataPart("total_cholesterol",totalCholesterol)
            .addFormDataPart("triglyceride",triglyceride)
            .addFormDataPart("ldl",ldl)
            .addFormDataPart("hdl",hdl)
            .addFormDataPart("usage",requireView().findViewById<TextView>(R.id.hypotensor).text.toString())
            .addFormDataPart("medication",medication)
            .addFormDataPart("medical_history",medicalHistory)
        showProgressDialog()
        mViewModel.addSupplementaryInfo(body.build())
    }
    private var mType by argument("")
    private var patientId by argument("")
}
