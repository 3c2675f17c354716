/*
 * Shows one patient's medical record detail and, in select mode, submits that patient for an
 * order. initBundle stores the PatientBean from the "param" extra. initWidget and initData then
 * read it to set the title, the buttons, the record list fragment and the name and relation
 * labels. Pressing the confirm button runs apply(), which posts a multipart form through the view
 * model. The applyData observer then either opens payment or closes the screen. Every read of
 * mBean throws until initBundle has assigned it.
 */
package com.milavel.medicine.ui.medicalrecords.activity

import com.milavel.base.utils.setBackgroundDividerEnabled
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.qmuiteam.qmui.util.QMUIViewHelper
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton
import com.milavel.base.bean.PayResultEvent
import com.milavel.base.utils.SharedPreferencesHelper
import com.milavel.base.utils.SimpleToast
import com.milavel.medicine.R
import com.milavel.medicine.config.BaseVMActivity
import com.milavel.medicine.ui.doctor.bean.ApplySuccess
import com.milavel.medicine.ui.medicalrecords.bean.PatientBean
import com.milavel.medicine.ui.medicalrecords.fragment.MRecordsDetailListFragment
import com.milavel.medicine.ui.medicalrecords.viewmodel.MRecordsDetailViewModel
import com.milavel.medicine.ui.shop.activity.PayActivity
import com.milavel.medicine.ui.shop.activity.PayParams
import com.milavel.medicine.ui.user.bean.ApplyDetailEvent

import kotlin.properties.Delegates

import okhttp3.MultipartBody

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

/**
 * 病历详情
 */
class MRecordsDetailActivity : BaseVMActivity<MRecordsDetailViewModel>(), View.OnClickListener {

    /**
     * The notNull delegate makes any read before the assignment in initBundle throw
     * IllegalStateException instead of yielding null.
     */
    private var mBean by Delegates.notNull<PatientBean>()

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.bt_ok -> {
                apply()
            }
        }
    }

    /**
     * When "param" is absent or null, this shows a toast and returns false. Otherwise it stores
     * the bean and returns the base class result.
     */
    override fun initBundle(bundle: Bundle?): Boolean {
        val param = bundle?.getSerializable("param") as PatientBean?
        if (param == null) {
            SimpleToast.show("缺少参数")
            return false
        }
        mBean = param
        return super.initBundle(bundle)
    }

    override fun initWidget() {
        super.initWidget()
        val topbar = findViewById<QMUITopBarLayout>(R.id.topbar)
        topbar.setBackgroundDividerEnabled(false)
        // The select flag picks the title and hides or shows the confirm button. apply() also
        // checks the same flag, so outside select mode nothing is sent.
        if (mBean.select) {
            topbar.setTitle("选择患者")
            findViewById<QMUIRoundButton>(R.id.bt_ok).visibility = View.VISIBLE
        } else {
            topbar.setTitle("病历管理")
            findViewById<QMUIRoundButton>(R.id.bt_ok).visibility = View.GONE
        }
        topbar.addLeftBackImageButton().setOnClickListener { finish() }
        // The upload screen receives only the patient id under "param", not the whole bean.
        topbar.addRightTextButton("更新上传", QMUIViewHelper.generateViewId()).setOnClickListener {
            val patientId = mBean.id
            val intent = Intent(this, MRecordUploadActivity::class.java)
            intent.putExtra("param", patientId)
            startActivity(intent)
        }
        addFragment(R.id.fragment_container, MRecordsDetailListFragment.newInstance(mBean.id))

        findViewById<ImageView>(R.id.bt_edit).setOnClickListener {
            // A relation_type of "1" opens the self profile editor and "2" opens the friend
            // editor. Any other value leaves the edit icon with no effect.
            when(mBean.relation_type){
                "1" -> {
                    val intent = Intent(this, PatientSelfActivity::class.java)
                    intent.putExtra("param", mBean.id)
                    startActivity(intent)
                }
                "2" -> {
                    val intent = Intent(this, PatientFriendActivity::class.java)
                    intent.putExtra("param", mBean.id)
                    startActivity(intent)
                }
            }

        }

        findViewById<QMUIRoundButton>(R.id.bt_ok).setOnClickListener(this)
    }

    override fun initData() {
        super.initData()
        if (mBean != null) {
            findViewById<TextView>(R.id.tv_nick).text = mBean.name
            findViewById<QMUIRoundButton>(R.id.tv_relation).text = mBean.relation
        }
    }

    override fun startObserve() {
        super.startObserve()
        mViewModel?.applyData?.observe(this) {
            dismissProgressDialog()
            when (it.type) {
                "1", "3" -> {
                    SimpleToast.show("预约成功, 请支付")
                    val type = when (it.type) {
                        "1" -> "3"
                        "3" -> "4"
                        else -> "3"
                    }
                    val stringExtra = it.orderCode
                    val intent = Intent(this, PayActivity::class.java)
                    intent.putExtra("param", PayParams(stringExtra, type))
                    startActivity(intent)
                }
                "2" -> {
                    SimpleToast.show("预约成功")
                    EventBus.getDefault().post(ApplyDetailEvent())
                    finish()
                }
            }
            // This is posted after every result, including types that match no branch.
            // MedicalRecordsActivity finishes when it receives ApplySuccess.
            EventBus.getDefault().post(ApplySuccess())
        }
    }

    private fun apply() {
        if (mBean.select) {
            // Without an order code the method returns silently. Because isEmpty rejects null,
            // code cannot be null at the !! below.
            if (TextUtils.isEmpty(mBean.code)) {
                return
            }
            // shareId joins the two stored values with a hyphen, so "12" and "34" become "12-34".
            val builder = MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("orderCode", mBean.code!!)
                .addFormDataPart("patientId", mBean.id)
                .addFormDataPart(
                    "shareId",
                    SharedPreferencesHelper.getShareId(this) + "-" + SharedPreferencesHelper.getShareUId(
                        this
                    )
                )
            // The applyData observer dismisses this dialog when a result arrives.
            showProgressDialog()
            mViewModel?.apply(builder.build())
        }
    }

    override fun onDestroy() {
        // The isRegistered check keeps unregister from being called on a subscriber that was never
        // registered.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
        super.onDestroy()
    }

    /**
     * A payment result, for example from the PayActivity opened above, closes this screen.
     */
    @Subscribe
    fun onPayResultEvent(event: PayResultEvent) {
        finish()
    }

    override fun getContentView(): Int {
        return R.layout.activity_mrecords_detail
    }

    override fun providerVMClass(): Class<MRecordsDetailViewModel> {
        return MRecordsDetailViewModel::class.java
    }

}
