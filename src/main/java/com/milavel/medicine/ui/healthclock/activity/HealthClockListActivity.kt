/*
 * Shows the health check-in lists in two tabs and starts the flow for adding a new check-in. The
 * add button opens a type dialog, whose clockType callback stores the type and sends the user to
 * MedicalRecordsActivity to pick a patient. The chosen patient comes back as a PatientEvent, which
 * triggers a supplementary-info check in the view model. Its result decides whether to open
 * HealthClockAddActivity directly or SupplementInfoActivity first, both with "patientId|type".
 * mType and patientId carry state across these asynchronous steps, so the type must be chosen
 * before the patient event arrives.
 */
package com.milavel.medicine.ui.healthclock.activity

import com.milavel.base.utils.setBackgroundDividerEnabled
import android.content.Intent
import android.graphics.Color
import android.util.Pair
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.qmuiteam.qmui.util.QMUIViewHelper
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.milavel.base.config.AccountHelper
import com.milavel.base.utils.SimpleToast
import com.milavel.medicine.R
import com.milavel.medicine.config.BaseVMActivity
import com.milavel.medicine.ui.account.activity.SmsLoginActivity
import com.milavel.medicine.ui.doctor.bean.PatientEvent
import com.milavel.medicine.ui.healthclock.dialog.HealthClockTypeDialog
import com.milavel.medicine.ui.healthclock.fragment.HealthClockFragmentList
import com.milavel.medicine.ui.healthclock.viewmodel.HealthClockCheckViewModel
import com.milavel.medicine.ui.medicalrecords.activity.MedicalRecordsActivity
import com.milavel.medicine.ui.medicalrecords.activity.Params
import org.greenrobot.eventbus.Subscribe

class HealthClockListActivity : BaseVMActivity<HealthClockCheckViewModel>(),
    HealthClockTypeDialog.OnClockTypeListener {

    private val fragments = ArrayList<Pair<String, Fragment>>(2)
    /**
     * Both list fragments are created once in initData and reused on every tab switch; the tab
     * listeners read them only when tapped.
     */
    private lateinit var allListFragment: HealthClockFragmentList
    private lateinit var mineListFragment: HealthClockFragmentList
    /**
     * Created on the first tap of the add button and shown again on later taps.
     */
    private var typeDialog: HealthClockTypeDialog? = null
    /**
     * Type picked in the dialog; it is read later when the patient event and the check result
     * arrive.
     */
    private var mType: String = ""
    /**
     * Set from the PatientEvent just before the check request, so the observer builds its param
     * with the right id.
     */
    private var patientId = ""

    override fun initWidget() {
        super.initWidget()
        val topBar = findViewById<QMUITopBarLayout>(R.id.topBar)
        if (topBar != null) {
            topBar.setTitle("健康打卡")
            topBar.addLeftBackImageButton()
                .setOnClickListener { finish() }
            topBar.setBackgroundDividerEnabled(false)
            // Adding a check-in needs a logged-in user; otherwise the user is told to log in and
            // sent to SmsLoginActivity.
            topBar.addRightImageButton(R.mipmap.icon_health_daka_add, QMUIViewHelper.generateViewId())
                .setOnClickListener {
                    if (!AccountHelper.isLogin()) {
                        SimpleToast.show("请登录")
                        startActivity(
                            Intent(
                                this,
                                SmsLoginActivity::class.java
                            )
                        )
                        return@setOnClickListener
                    }
                    if (typeDialog == null) {
                        typeDialog = HealthClockTypeDialog(this, this)
                    }
                    typeDialog!!.show()
                }
        }
        // The friends tab needs no login; it swaps text colours and the tab background, then shows
        // the "0" list.
        findViewById<TextView>(R.id.friend).setOnClickListener {
            findViewById<TextView>(R.id.friend).setTextColor(Color.parseColor("#F8F8F8"))
            findViewById<TextView>(R.id.mine).setTextColor(Color.parseColor("#333333"))
            findViewById<LinearLayout>(R.id.topTabLayout).setBackgroundResource(R.mipmap.icon_health_daka_friend)
            addFragment(R.id.container, allListFragment)
        }
        // Unlike the friends tab, the own tab checks login first and leaves the current tab
        // untouched when logged out.
        findViewById<TextView>(R.id.mine).setOnClickListener {
            if (!AccountHelper.isLogin()) {
                SimpleToast.show("请登录")
                startActivity(Intent(this, SmsLoginActivity::class.java))
                return@setOnClickListener
            }
            findViewById<TextView>(R.id.friend).setTextColor(Color.parseColor("#333333"))
            findViewById<TextView>(R.id.mine).setTextColor(Color.parseColor("#F8F8F8"))
            findViewById<LinearLayout>(R.id.topTabLayout).setBackgroundResource(R.mipmap.icon_health_daka_mine)
            addFragment(R.id.container, mineListFragment)

        }
    }

    override fun initData() {
        super.initData()

        // "0" feeds the friends tab and "1" the own tab; the friends list is shown first.
        allListFragment = HealthClockFragmentList.newInstance("0")
        mineListFragment = HealthClockFragmentList.newInstance("1")
        addFragment(R.id.container, allListFragment)


    }

    /**
     * Login is checked again because the dialog can outlive a logout.
     */
    override fun clockType(type: String) {
        if (!AccountHelper.isLogin()) {
            SimpleToast.show("请登录")
            startActivity(Intent(this, SmsLoginActivity::class.java))
            return
        }
        mType = type
        // An empty type only clears mType; a non-empty one opens patient selection with
        // Params(true, ""), whose answer arrives in onPatientEvent.
        if (type.isNotEmpty()) {
            SimpleToast.show("请先选择患者")
            startActivity(Intent(this, MedicalRecordsActivity::class.java).putExtra("param", Params(true, "")))
        }
    }

    override fun getContentView(): Int = R.layout.activity_health_clock_list_layout

    override fun providerVMClass(): Class<HealthClockCheckViewModel>?
            = HealthClockCheckViewModel::class.java

    override fun startObserve() {
        super.startObserve()
        // Closes the progress dialog opened in onPatientEvent; status "1" goes straight to the
        // entry screen, while any other status or a null result goes to the supplement screen
        // first.
        mViewModel.getCheckSupplementary().observe(this, { result ->
            dismissProgressDialog()
            if (result?.status=="1"){
                startActivity(
                    Intent(
                        this,
                        HealthClockAddActivity::class.java
                    ).putExtra("param", patientId + "|" + mType)
                )
            }else{
                startActivity(
                    Intent(
                        this,
                        SupplementInfoActivity::class.java
                    ).putExtra("param", patientId + "|" + mType)
                )
            }
        })
    }

    /**
     * EventBus handler for the patient chosen in MedicalRecordsActivity; it shows progress, stores
     * the id and asks the view model to check supplementary info for this patient and type.
     */
    @Subscribe
    fun onPatientEvent(event: PatientEvent) {
        showProgressDialog()
        patientId = event.id
        mViewModel.checkSupplementary(event.id,mType)

    }

}
