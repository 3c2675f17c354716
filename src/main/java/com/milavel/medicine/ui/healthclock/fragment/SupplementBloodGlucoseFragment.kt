/*
 * Collects blood-glucose follow-up details for one patient and submits them as a multipart form
 * through HealthClockAddViewModel. initData requests clock info with "2". The clockInfo observer
 * then loads the returned other_diseases into a two-column grid adapter, whose mSelect list later
 * holds the ticked entries. Diabetes type and family history are picked from fixed two-item
 * dialogs that write the choice back into their TextViews. The commit button checks the text
 * fields, joins the selected diseases and calls addSupplementaryInfo. The supInfo observer then
 * opens HealthClockAddActivity with the patient and type and finishes the host activity.
 */
package com.milavel.medicine.ui.healthclock.fragment

import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton
import com.milavel.base.bean.getCurrentDialogStyle
import com.milavel.base.utils.SimpleToast
import com.milavel.base.utils.argument
import com.milavel.medicine.R
import com.milavel.medicine.config.BaseVMFragment
import com.milavel.medicine.ui.healthclock.activity.HealthClockAddActivity
import com.milavel.medicine.ui.healthclock.adapter.SupplementOtherDiseasesAdapter
import com.milavel.medicine.ui.healthclock.viewmodel.HealthClockAddViewModel
import okhttp3.MultipartBody

class SupplementBloodGlucoseFragment : BaseVMFragment<HealthClockAddViewModel>() {

    companion object {
        fun newInstance(type: String, patientId: String): SupplementBloodGlucoseFragment {
            return SupplementBloodGlucoseFragment().also {
                it.mType = type
                it.patientId = patientId
            }
        }
    }

    private var mType by argument("")
    private var patientId by argument("")

    override fun getLayoutId() = R.layout.fragment_supplement_bloodglucose_layout

    override fun providerVMClass() = HealthClockAddViewModel::class.java

    /**
     * Assigned in initWidget. The clockInfo observer and commitSupplementInfo both use it, so
     * neither may run before initWidget.
     */
    private lateinit var adapter: SupplementOtherDiseasesAdapter
    override fun initWidget(root: View) {
        super.initWidget(root)
        adapter = SupplementOtherDiseasesAdapter(mContext)
        requireView().findViewById<RecyclerView>(R.id.recyclerView).layoutManager = GridLayoutManager(mContext, 2)
        requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter

        // A new dialog is built on every tap, with the entry equal to the current text
        // preselected; indexOf gives -1 when that text matches neither item.
        requireView().findViewById<TextView>(R.id.diabetesType)
            .setOnClickListener {
                val items = arrayOf("Ⅰ型", "Ⅱ型")
                QMUIDialog.CheckableDialogBuilder(mContext)
                    .addItems(items) { dialog, which ->
                        dialog.dismiss()
                        requireView().findViewById<TextView>(R.id.diabetesType).text = items[which]
                    }.setCheckedIndex(
                        items.indexOf(
                            requireView().findViewById<TextView>(R.id.diabetesType).text
                        )
                    )
                    .create(getCurrentDialogStyle())
                    .show()
            }

        requireView().findViewById<TextView>(R.id.familyHistory)
            .setOnClickListener {
                // The chosen label itself, not its index, is later sent as family_history.
                val items = arrayOf("无", "有")
                QMUIDialog.CheckableDialogBuilder(mContext)
                    .addItems(items) { dialog, which ->
                        dialog.dismiss()
                        requireView().findViewById<TextView>(R.id.familyHistory).text = items[which]
                    }.setCheckedIndex(
                        items.indexOf(
                            requireView().findViewById<TextView>(R.id.familyHistory).text
                        )
                    )
                    .create(getCurrentDialogStyle())
                    .show()
            }

        requireView().findViewById<QMUIRoundButton>(R.id.commitBtn)
            .setOnClickListener {
                commitSupplementInfo()
            }

        requireView().findViewById<EditText>(R.id.sugarAge).requestFocus()
    }

    override fun initData() {
        super.initData()
        // The progress dialog stays until the clockInfo observer dismisses it.
        showProgressDialog()
        getMViewModel().getClockInfo("2")
    }

    override fun startObserve() {
        super.startObserve()
        getMViewModel().clockInfo.observe(this, {
            dismissProgressDialog()
            // An empty other_diseases list leaves the adapter's current items in place rather than
            // clearing them.
            if (it.other_diseases.isNotEmpty()) {
                adapter.clear()
                adapter.addAll(it.other_diseases)
            }
        })
        getMViewModel().supInfo.observe(this, {
            dismissProgressDialog()
            SimpleToast.show("提交成功")
            activity?.let { act ->
                val intent = Intent(act, HealthClockAddActivity::class.java)
                // This is the same patientId|type CharSequence extra as in the blood-fat form:
                // patient 12 with type 2 gives 12|2.
                intent.putExtra("param", "$patientId|$mType" as CharSequence)
                act.startActivity(intent)
            }
            activity?.finish()
        })
    }

    fun commitSupplementInfo() {
        // Maps the shown label to a code. Ⅰ型 gives 1 and Ⅱ型 gives 2. Any other text, such as an
        // untouched field, also gives 1.
        val diabetesType = if (requireView().findViewById<TextView>(R.id.diabetesType).text == "Ⅰ型") "1" else if (requireView().findViewById<TextView>(R.id.diabetesType).text == "Ⅱ型") "2" else "1"

        // Sugar age is the first required field. Diabetes type and family history are never
        // checked, so their current text is sent as it is.
        val sugarAge = requireView().findViewById<EditText>(R.id.sugarAge).text.toString()
        if (sugarAge.isEmpty()) {
            SimpleToast.show("请填写糖龄")
            return
        }

        // Joins the selected diseases with bars: mSelect [A, B, C] becomes A|B|C. With nothing
        // selected, other_diseases is sent as empty text.
        val diseasesTemp = StringBuilder()
        if (adapter.mSelect.isNotEmpty()) {
            for (index in adapter.mSelect.indices) {
                if (index > 0) {
                    diseasesTemp.append("|")
                }
                diseasesTemp.append(adapter.mSelect[index])
            }
        }

        // Medication and history must not be empty, but whitespace-only text passes the check.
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

        val clockBuilder = MultipartBody.Builder()
            .setType(MultipartBody.FORM)
            .addFormDataPart("patient_id", patientId)
            .addFormDataPart("type", mType)
            .addFormDataPart("diabetes_type", diabetesType)
            .addFormDataPart("sugar_age", sugarAge)
            .addFormDataPart("family_history", requireView().findViewById<TextView>(R.id.familyHistory).text.toString())
            .addFormDataPart("other_diseases", diseasesTemp.toString())
            .addFormDataPart("medication", medication)
            .addFormDataPart("medical_history", medicalHistory)
        // Closed by the supInfo observer once the submission result arrives.
        showProgressDialog()
        getMViewModel().addSupplementaryInfo(clockBuilder.build())
    }
}
