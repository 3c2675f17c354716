/*
 * Shows the featured-institution screen. A back-enabled top bar titled 特色机构 sits above a
 * DoctorForHospitalFragment, created with argument "5" and placed in the base container. The enter
 * button opens InstitutionEnterActivity for a logged-in user; anyone else gets a toast and the SMS
 * login screen instead.
 */
package com.milavel.medicine.ui.institution.activity

import com.milavel.base.utils.setBackgroundDividerEnabled
import android.content.Intent
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton
import com.milavel.base.basic.BaseActivity
import com.milavel.base.config.AccountHelper
import com.milavel.base.view.SimplexToast
import com.milavel.medicine.R
import com.milavel.medicine.ui.account.activity.SmsLoginActivity
import com.milavel.medicine.ui.doctor.fragment.DoctorForHospitalFragment

class InstitutionActivity : BaseActivity() {
    override fun initWidget() {
        super.initWidget()
        val topbar: QMUITopBarLayout = findViewById(R.id.topbar)
        topbar.setBackgroundDividerEnabled(false)
        topbar.setTitle("特色机构")
        topbar.addLeftBackImageButton().setOnClickListener { finish() }
        val fragment = DoctorForHospitalFragment.newInstance("5")
        // The container id comes from the base module's resources, so activity_institution must
        // contain a view with that id.
        addFragment(com.milavel.base.R.id.fragment_container, fragment)

        findViewById<QMUIRoundButton>(R.id.bt_enter).setOnClickListener {
            if (!AccountHelper.isLogin()) {
                SimplexToast.show("请先登录")
                startActivity(Intent(this,SmsLoginActivity::class.java))
                // Returning here stops a logged-out tap from also opening the enter screen, so the
                // user has to tap again after logging in.
                return@setOnClickListener
            }
            startActivity(Intent(this,InstitutionEnterActivity::class.java))
        }

    }

    override fun getContentView(): Int {
        return R.layout.activity_institution
    }
}
