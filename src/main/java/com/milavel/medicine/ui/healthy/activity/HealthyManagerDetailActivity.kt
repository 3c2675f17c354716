/*
 * Shows a profile header for one item whose id arrives as the "param" bundle string, and starts
 * evaluations from it. initBundle rejects an empty id, initData shows a progress dialog and asks
 * the view model for the detail, and the detailData observer closes the dialog and fills the
 * header. pop records an evaluation id and opens either the self medical records screen or a
 * dialog. A later PatientEvent bundles the event id, this id and that evaluation id into Params
 * for the submit screen, so pop must run first for mEId to be set.
 */
package com.milavel.medicine.ui.healthy.activity

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.widget.ImageView
import android.widget.TextView
import com.milavel.base.config.AccountHelper
import com.milavel.base.utils.GlideUtitls
import com.milavel.base.utils.SimpleToast
import com.milavel.medicine.R
import com.milavel.medicine.config.BaseVMActivity
import com.milavel.medicine.ui.account.activity.LoginActivity
import com.milavel.medicine.ui.doctor.bean.PatientEvent
import com.milavel.medicine.ui.healthy.bean.HealthyDetail
import com.milavel.medicine.ui.healthy.dialog.EvalutaionDialog
import com.milavel.medicine.ui.healthy.viewmodel.HealthyManagerDetailViewModel
import com.milavel.medicine.ui.medicalrecords.activity.SelfMedicalRecordsActivity
import com.milavel.medicine.view.FoldTextView
import de.hdodenhof.circleimageview.CircleImageView
import org.greenrobot.eventbus.Subscribe

/**
 * 健康管理
 */
class HealthyManagerDetailActivity :
    BaseVMActivity<HealthyManagerDetailViewModel>() {

    override fun getContentView(): Int {
        return R.layout.activity_healthy_manager_detail
    }

    override fun providerVMClass(): Class<HealthyManagerDetailViewModel>? {
        return HealthyManagerDetailViewModel::class.java
    }

    private var mId: String = ""
    private var mDetail: HealthyDetail? = null
    /**
     * Written only by pop and read by onPatientEvent; it stays empty until pop runs.
     */
    private var mEId: String = ""      //测评id

    override fun initBundle(bundle: Bundle?): Boolean {
        // A null bundle and a missing key both give an empty string, which gets a toast and makes
        // this return false.
        mId = bundle?.getString("param") ?: ""
        if (TextUtils.isEmpty(mId)) {
            SimpleToast.show("缺少参数")
            return false
        }
        return super.initBundle(bundle)
    }

    override fun setLightMode(): Boolean {
        return false
    }

    override fun initWidget() {
        super.initWidget()
        findViewById<ImageView>(R.id.titleBack).setOnClickListener {
            finish()
        }
        findViewById<TextView>(R.id.titleRight).setOnClickListener {
            if (!AccountHelper.isLogin()) {
                SimpleToast.show("请先登录")
                startActivity(Intent(this, LoginActivity::class.java))
                return@setOnClickListener
            }
            startActivity(Intent(this, MyHealthyManageActivity::class.java))
        }
    }

    override fun initData() {
        super.initData()
        showProgressDialog()
        if (isInitialized) {
            mViewModel.getDetail(mId)
        }
    }

    override fun startObserve() {
        super.startObserve()
        // Each emission dismisses the progress dialog opened in initData and redraws the header,
        // so a reload replaces the earlier values.
        mViewModel.detailData.observe(this) {
            dismissProgressDialog()
            handleUI(it)
        }
    }

    private fun handleUI(healthyDetail: HealthyDetail) {
        if (healthyDetail == null) {
            finish()
        }
        healthyDetail?.let {
            // Cached so that pop can read isAlert and msg later.
            mDetail = it
            GlideUtitls.loadPhoto(this, findViewById<CircleImageView>(R.id.iv_bg), it.pic, false)
            findViewById<TextView>(R.id.tv_nick).text = it.username
            findViewById<TextView>(R.id.tv_good_at).text = it.speciality
            findViewById<FoldTextView>(R.id.tv_introduce).text = it.intro
        }
    }

    fun pop(id: String) {
        mEId = id
        // Until the detail has loaded mDetail is null, so neither branch runs and only mEId
        // changes; with isAlert "2" the records screen opens and no dialog is shown.
        if ("2" == mDetail?.isAlert) {
            startActivity(Intent(this, SelfMedicalRecordsActivity::class.java))
            return
        }
        mDetail?.let {
            EvalutaionDialog(this, it.msg, mEId).show()
        }
    }

    @Subscribe
    fun onPatientEvent(event: PatientEvent) {
        // Joins the event's id with this screen's id and the evaluation id from pop, and sends
        // them under the same "param" key that this activity reads.
        val params = Params(event.id, mId, mEId)
        val intent = Intent(this, EvaluationSubmitActivity::class.java)
        intent.putExtra("param", params)
        startActivity(intent)
    }
}
