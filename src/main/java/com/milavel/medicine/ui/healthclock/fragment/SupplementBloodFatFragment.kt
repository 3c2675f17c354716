/*
 * Collects blood-lipid follow-up values for one patient and submits them as a multipart form
 * through HealthClockAddViewModel. The lipid-lowering drug picker is filled only when needed. The
 * first tap requests clock info with "3", and the clockInfo observer stores the returned list in
 * antilList, builds the checkable dialog and shows it. Later taps reuse that dialog. The commit
 * button checks every text field, then calls addSupplementaryInfo. The supInfo observer then
 * closes the progress dialog, opens HealthClockAddActivity with the patient and type, and finishes
 * the host activity.
 */
package com.milavel.medicine.ui.healthclock.fragment

import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton
import com.milavel.base.bean.getCurrentDialogStyle
import com.milavel.base.utils.SimpleToast
import com.milavel.base.utils.argument
import com.milavel.medicine.R
import com.milavel.medicine.config.BaseVMFragment
import com.milavel.medicine.ui.healthclock.activity.HealthClockAddActivity
import com.milavel.medicine.ui.healthclock.viewmodel.HealthClockAddViewModel
import com.milavel.medicine.view.Limit3EditText
import okhttp3.MultipartBody

class SupplementBloodFatFragment : BaseVMFragment<HealthClockAddViewModel>() {

    companion object {
        /**
         * Fields are set on the new instance before it is attached. They are kept in the
         * arguments, so they are restored if the system recreates the fragment.
         */
        fun newInstance(type: String, patientId: String): SupplementBloodFatFragment {
            return SupplementBloodFatFragment().also {
                it.mType = type
                it.patientId = patientId
            }
        }
    }

    /**
     * Both values are read when the form is built and when HealthClockAddActivity is started, so
     * they must be set through newInstance before either happens.
     */
    private var mType by argument("")
    private var patientId by argument("")

    override fun getLayoutId() = R.layout.fragment_supplement_booldfat_layout

    override fun providerVMClass() = HealthClockAddViewModel::class.java

    override fun initWidget(root: View) {
        super.initWidget(root)
        // A tap either reopens the stored dialog with the current text preselected or, while no
        // dialog exists yet, shows progress and requests the options; in that case the observer
        // below shows the dialog.
        requireView().findViewById<TextView>(R.id.antilipidemic)
            .setOnClickListener {
                // antilList starts as a one-element array, so the null check on dialog is what
                // forces the first fetch. An empty list from the server also leaves dialog null,
                // so the next tap fetches again.
                if (dialog != null && antilList.isNotEmpty()) {
                    dialog!!.setCheckedIndex(
                        antilList.indexOf(requireView().findViewById<TextView>(R.id.antilipidemic).text)
                    ).show()
                } else {
                    showProgressDialog()
                    getMViewModel().getClockInfo("3")
                }
            }
        requireView().findViewById<QMUIRoundButton>(R.id.commitBtn)
            .setOnClickListener {
                commitSupplementInfo()
            }
        requireView().findViewById<Limit3EditText>(R.id.homocysteineBlood).requestFocus()
    }

    /**
     * Built on each non-empty clockInfo emission and kept for later taps; null until then.
     */
    var dialog: QMUIDialog.CheckableDialogBuilder? = null
    var antilList = arrayOf<String>("")
    override fun startObserve() {
        super.startObserve()
        // Each emission replaces antilList and rebuilds and shows the dialog, so an emission opens
        // the picker even without a new tap.
        getMViewModel().clockInfo.observe(this, {
            dismissProgressDialog()
            antilList = it.antilipidemic.toTypedArray()
            if (antilList.isEmpty()) {
                return@observe
            }
            dialog = QMUIDialog.CheckableDialogBuilder(mContext)
                .addItems(antilList) { dialog, which ->
                    dialog.dismiss()
                    requireView().findViewById<TextView>(R.id.antilipidemic).text = antilList[which]
                }
            // Preselects the entry equal to the field's current text; indexOf gives -1 when that
            // text is not in the list.
            dialog!!.setCheckedIndex(
                antilList.indexOf(requireView().findViewById<TextView>(R.id.antilipidemic).text)
            )
            dialog!!.create(getCurrentDialogStyle())
            dialog!!.show()
        })
        getMViewModel().supInfo.observe(this, {
            dismissProgressDialog()
            SimpleToast.show("提交成功")
            activity?.let { act ->
                val intent = Intent(act, HealthClockAddActivity::class.java)
                // The CharSequence cast selects the putExtra overload that stores a CharSequence.
                // The value joins the patient and the type with a bar: patient 12 with type 3
                // gives 12|3.
                intent.putExtra("param", "$patientId|$mType" as CharSequence)
                act.startActivity(intent)
            }
            // Called after startActivity, so this form closes once the new screen has been
            // launched.
            activity?.finish()
        })
    }

    /**
     * Fields are checked in screen order. The first empty one shows a toast and returns without
     * sending a request. isEmpty lets whitespace-only text through. The value held in
     * cholesterolBlood is read from homocysteineBlood and sent as homocysteine_blood.
     */
    fun commitSupplementInfo() {
        val cholesterolBlood = requireView().findViewById<Limit3EditText>(R.id.homocysteineBlood).text.toString()
        if (cholesterolBlood.isEmpty()) {
            SimpleToast.show("请填写血液同型半胱氨酸")
            return
        }
        val cholesterol = requireView().findViewById<Limit3EditText>(R.id.totalCholesterol).text.toString()
        if (cholesterol.isEmpty()) {
            SimpleToast.show("请填写总胆固醇")
            return
        }
        val triglyceride = requireView().findViewById<Limit3EditText>(R.id.triglyceride).text.toString()
        if (triglyceride.isEmpty()) {
            SimpleToast.show("请填写甘油三酯")
            return
        }
        val ldl = requireView().findViewById<Limit3EditText>(R.id.ldl).text.toString()
        if (ldl.isEmpty()) {
            SimpleToast.show("请填写LDL")
            return
        }
        val hdl = requireView().findViewById<Limit3EditText>(R.id.hdl).text.toString()
        if (hdl.isEmpty()) {
            SimpleToast.show("请填写HDL")
            return
        }

        val medication = requireView().findViewById<EditText>(R.id.otherDrugEdt).text.toString()
        if (medication.isEmpty()) {
            SimpleToast.show("请填写其他使用的药物，如没有请写：无")
            return
        }

        val medicalHistory = requireView().findViewById<EditText>(R.id.medicalHistory).text.toString()
        if (medicalHistory.isEmpty()) {
            SimpleToast.show("请详细描述病史，如没有请写：无")
            return
        }

        // The drug choice is sent as usage without a check, so it may be empty if no option was
        // picked.
        val clockBuilder = MultipartBody.Builder()
            .setType(MultipartBody.FORM)
            .addFormDataPart("patient_id", patientId)
            .addFormDataPart("type", mType)
            .addFormDataPart("homocysteine_blood", cholesterolBlood)
            .addFormDataPart("total_cholesterol", cholesterol)
            .addFormDataPart("triglyceride", triglyceride)
            .addFormDataPart("ldl", ldl)
            .addFormDataPart("hdl", hdl)
            .addFormDataPart("usage", requireView().findViewById<TextView>(R.id.antilipidemic).text.toString())
            .addFormDataPart("medication", medication)
            .addFormDataPart("medical_history", medicalHistory)
        // The progress dialog opened here is closed by the supInfo observer.
        showProgressDialog()
        getMViewModel().addSupplementaryInfo(clockBuilder.build())
    }
}
