/*
 * Shows a product listing under a top bar without a divider, filling the fragment container with
 * HealthyExamListFragment created with "home8". A merchant-entry button leads to
 * InstitutionEnterActivity for logged-in users.
 */
package com.milavel.medicine.ui.institution.activity

import com.milavel.base.utils.setBackgroundDividerEnabled
import android.content.Intent
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.milavel.base.basic.BaseActivity
import com.milavel.base.config.AccountHelper
import com.milavel.base.view.SimplexToast
import com.milavel.medicine.R
import com.milavel.medicine.ui.account.activity.SmsLoginActivity
import com.milavel.medicine.ui.healthy.fragment.HealthyExamListFragment
import kotlinx.android.synthetic.main.activity_institution.*

class NewsGoodActivity : BaseActivity() {

    override fun getContentView(): Int = R.layout.activity_institution
    override fun initWidget() {
        super.initWidget()
        val topbar = findViewById<QMUITopBarLayout>(R.id.topbar)
        topbar.setBackgroundDividerEnabled(false)
        topbar.setTitle("新奇特品")
        topbar.addLeftBackImageButton().setOnClickListener { finish() }

        // The container id comes from the base module's resources, not from this app's R.
        addFragment(com.milavel.base.R.id.fragment_container, HealthyExamListFragment.newInstance("home8"))

        bt_enter.setText("商家入驻")
        // Logged-out users get a toast and are sent to SMS login instead. Logged-in users open
        // InstitutionEnterActivity with "param" set to "1".
        bt_enter.setOnClickListener {
            if (!AccountHelper.isLogin()) {
                SimplexToast.show("请先登录")
                startActivity(Intent(this,SmsLoginActivity::class.java))
                return@setOnClickListener
            }
            var intent = Intent(this, InstitutionEnterActivity::class.java)
            intent.putExtra("param", "1")
            startActivity(intent)
        }
    }
}
