/*
 * Lists the family's patients through MedicalRecordsListFragment, optionally in select mode.
 * Select mode comes from Params passed as the "param" extra. The two buttons open the screens for
 * adding oneself or another person as a patient. EventBus handlers switch between the list and an
 * empty placeholder. They also close the screen once a payment result or a successful application
 * is posted.
 */
package com.milavel.medicine.ui.medicalrecords.activity

import com.milavel.base.utils.setBackgroundDividerEnabled
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView

import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton
import com.milavel.base.basic.BaseActivity
import com.milavel.base.bean.EmptyEvent
import com.milavel.base.bean.PayResultEvent
import com.milavel.medicine.R
import com.milavel.medicine.ui.doctor.bean.ApplySuccess
import com.milavel.medicine.ui.medicalrecords.fragment.MedicalRecordsListFragment

import org.greenrobot.eventbus.Subscribe

/**
 * 家庭病历
 */
class MedicalRecordsActivity : BaseActivity(), View.OnClickListener {

    private var mParams: Params? = null

    /**
     * Neither editor receives a "param" extra here, unlike the edit path in the detail screen,
     * which passes a patient id.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.tv_finish -> {
                startActivity(Intent(this, PatientSelfActivity::class.java))
            }
            R.id.bt_new -> {
                startActivity(Intent(this, PatientFriendActivity::class.java))
            }
        }
    }

    /**
     * Params is optional. A missing bundle or key leaves mParams null, which gives the default
     * title and hands null to the list fragment.
     */
    override fun initBundle(bundle: Bundle?): Boolean {
        if (bundle != null) {
            val serializable = bundle.getSerializable("param")
            if (serializable != null) {
                mParams = serializable as Params
            }
        }
        return super.initBundle(bundle)
    }

    override fun initWidget() {
        super.initWidget()
        val topbar = findViewById<QMUITopBarLayout>(R.id.topbar)
        topbar.setBackgroundDividerEnabled(false)
        if (mParams?.select == true) {
            topbar.setTitle("选择患者")
        } else {
            topbar.setTitle("家庭病历")
        }
        topbar.addLeftBackImageButton().setOnClickListener { finish() }
        addFragment(R.id.fragment_container, MedicalRecordsListFragment.newInstance(mParams))
        findViewById<TextView>(R.id.tv_finish).setOnClickListener(this)
        findViewById<QMUIRoundButton>(R.id.bt_new).setOnClickListener(this)
    }

    override fun initData() {
        super.initData()
    }

    /**
     * Only EmptyEvent with type 1 affects this screen. empty = true shows the placeholder and
     * hides the list, and false does the reverse.
     */
    @Subscribe
    fun setState(empty: EmptyEvent){
        if(empty.type == 1){
            if(empty.empty){
                findViewById<LinearLayout>(R.id.laytout_empty).visibility = View.VISIBLE
                findViewById<FrameLayout>(R.id.fragment_container).visibility = View.GONE
            }else{
                findViewById<LinearLayout>(R.id.laytout_empty).visibility = View.GONE
                findViewById<FrameLayout>(R.id.fragment_container).visibility = View.VISIBLE
            }
        }
    }

    @Subscribe
    fun onPayResultEvent(event: PayResultEvent) {
        finish()
    }

    /**
     * The detail screen posts ApplySuccess after every application result, so this list closes
     * along with it.
     */
    @Subscribe
    fun onApplySuccess(event: ApplySuccess) {
        finish()
    }

    override fun getContentView(): Int {
        return R.layout.activity_medical_records
    }

}
