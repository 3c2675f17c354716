/*
 * Shows one patient record loaded through SelfMRViewModel and lets the user confirm it, passing
 * its id back over EventBus. initData shows a progress dialog and calls getData. The selfData
 * observer in startObserve stores the id, swaps the empty layout for the record card and fills the
 * card through handleUI. onError shows the empty layout instead of the card. Tapping tv_finish
 * posts a PatientEvent with the stored id and closes the screen, and a RefreshEvent of type 1
 * repeats the load through the same observer.
 */
package com.milavel.medicine.ui.medicalrecords.activity

import com.milavel.base.utils.setBackgroundDividerEnabled
import android.content.Intent
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer

import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton
import com.milavel.base.bean.EmptyEvent
import com.milavel.base.bean.ErrorBean
import com.milavel.base.bean.PayResultEvent
import com.milavel.base.bean.RefreshEvent
import com.milavel.medicine.R
import com.milavel.medicine.config.BaseVMActivity
import com.milavel.medicine.ui.doctor.bean.PatientEvent
import com.milavel.medicine.ui.medicalrecords.bean.PatientBean
import com.milavel.medicine.ui.medicalrecords.viewmodel.SelfMRViewModel

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class SelfMedicalRecordsActivity : BaseVMActivity<SelfMRViewModel>(),
    View.OnClickListener {

    /**
     * Id of the last record delivered by selfData. It keeps its initial value until the first
     * non-null item arrives, and tv_finish sends whatever it holds at that moment.
     */
    private var mId = ""

    override fun getContentView(): Int {
        return R.layout.activity_self_medical_records
    }

    override fun providerVMClass(): Class<SelfMRViewModel>? {
        return SelfMRViewModel::class.java
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.parent_layout -> {
                startActivity(Intent(this, PatientSelfActivity::class.java))
            }
            R.id.tv_finish -> {
                // The event is posted before finish, so subscribers get the id while this screen
                // closes.
                EventBus.getDefault().post(PatientEvent(mId))
                finish()
            }
        }
    }

    override fun initWidget() {
        super.initWidget()
        val topBar = findViewById<QMUITopBarLayout>(R.id.topbar)
        topBar.setBackgroundDividerEnabled(false)
        topBar.setTitle("选择患者")
        topBar.addLeftBackImageButton().setOnClickListener { finish() }
        findViewById<TextView>(R.id.tv_finish).setOnClickListener(this)
        findViewById<ConstraintLayout>(R.id.parent_layout).setOnClickListener(this)
    }

    override fun initData() {
        super.initData()
        // The dialog is dismissed inside the selfData observer once a value arrives.
        showProgressDialog()
        mViewModel.getData()
    }

    override fun startObserve() {
        super.startObserve()
        mViewModel?.let { viewModel ->
            viewModel.selfData.observe(this, Observer { item ->
                dismissProgressDialog()
                // A null item dismisses the dialog but leaves the visible layouts exactly as they
                // were.
                item?.apply {
                    mId = id
                    findViewById<LinearLayout>(R.id.laytout_empty).visibility = View.GONE
                    findViewById<ConstraintLayout>(R.id.parent_layout).visibility = View.VISIBLE
                    handleUI(item)
                }
            })
        }
    }

    override fun onError(error: ErrorBean) {
        super.onError(error)
        findViewById<LinearLayout>(R.id.laytout_empty).visibility = View.VISIBLE
        findViewById<ConstraintLayout>(R.id.parent_layout).visibility = View.GONE
    }

    private fun handleUI(item: PatientBean?) {
        item?.apply {
            findViewById<TextView>(R.id.tv_nick).text = item.name
            findViewById<QMUIRoundButton>(R.id.tv_relation).text = item.relation
            // Only the code "1" selects the first label; any other value, including null, selects
            // the second.
            val sexName = if("1"==item.sex) {
                "男"
            }else{
                "女"
            }
            // Unknown or missing blood type codes display as unknown rather than as a real type.
            val blood_type =   when(item.blood_type){
                "1"->{
                    "A"
                }
                "2"->{
                    "B"
                }
                "3"->{
                    "AB"
                }
                "4"->{
                    "O"
                }
                else ->{
                    "未知"
                }
            }
            // For example, sex "1", blood_type "3", age 30, height 170 and weight 60 produce 性别:男
            // 血型:AB   年龄:30   身高:170cm   体重:60kg.
            findViewById<TextView>(R.id.tv_info).text =
                String.format("性别:%s   血型:%s   年龄:%s   身高:%scm   体重:%skg",
                    sexName, blood_type, age,height,weight)
            findViewById<TextView>(R.id.tv_info_02).text =
                String.format("过敏史：%s",item.allergy)
            findViewById<TextView>(R.id.tv_info_03).text =
                String.format("注意事项：%s",item.note)

            // Editing routes on relation_type. "1" opens PatientSelfActivity and "2" opens
            // PatientFriendActivity with the record id. Any other value makes the tap do nothing.
            findViewById<ImageView>(R.id.bt_edit).setOnClickListener {
                if("1"==item.relation_type){
                    PatientSelfActivity.start(this@SelfMedicalRecordsActivity,item.id)
                }else if("2"==item.relation_type){
                    PatientFriendActivity.start(this@SelfMedicalRecordsActivity,item.id)
                }
            }
            // Delete is hidden for "1" and shown for "2". Other values keep the visibility the
            // layout already had.
            if("1"==item.relation_type){
                findViewById<ImageView>(R.id.bt_delete).visibility = View.GONE
            }else if("2"==item.relation_type){
                findViewById<ImageView>(R.id.bt_delete).visibility = View.VISIBLE
            }
        }
    }

    @Subscribe
    public fun setState(empty: EmptyEvent) {
        // Only events of type 1 apply. They switch between the empty layout and
        // fragment_container, so exactly one of the two is visible.
        if (empty.type == 1) {
            if (empty.empty) {
                findViewById<LinearLayout>(R.id.laytout_empty).visibility = View.VISIBLE
                findViewById<FrameLayout>(R.id.fragment_container).visibility = View.GONE
            } else {
                findViewById<LinearLayout>(R.id.laytout_empty).visibility = View.GONE
                findViewById<FrameLayout>(R.id.fragment_container).visibility = View.VISIBLE
            }
        }
    }

    @Subscribe
    fun onPayResultEvent(event: PayResultEvent) {
        // Any payment result closes this screen, whatever the event contains.
        finish()
    }

    @Subscribe
    fun onEvent(event: RefreshEvent) {
        // A type 1 refresh reloads the record with the progress dialog shown, and the result
        // arrives through the same selfData observer.
        if(event.type==1){
            showProgressDialog()
            mViewModel.getData()
        }
    }
}
