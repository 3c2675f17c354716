/*
 * Shows a list of doctors for a name passed in the launch bundle. initBundle must store a
 * non-empty name before initWidget builds the top bar and adds a DoctorListFragment made from it.
 */
package com.milavel.medicine.ui.doctor.activity

import com.milavel.base.utils.setBackgroundDividerEnabled
import android.os.Bundle
import android.text.TextUtils
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.milavel.base.basic.BaseActivity
import com.milavel.base.utils.SimpleToast
import com.milavel.medicine.R
import com.milavel.medicine.ui.doctor.fragment.DoctorListFragment

class DoctorDiseaseActivity : BaseActivity() {

    var name: String = ""

    override fun initBundle(bundle: Bundle?): Boolean {
        // A missing bundle or missing key both become the empty string, so the single check below
        // covers both.
        name = bundle?.getString("param") ?: ""
        if (TextUtils.isEmpty(name)) {
            SimpleToast.show("缺少参数")
            // Returns false without calling the base initBundle, so the base class never sees this
            // bundle.
            return false
        }
        return super.initBundle(bundle)
    }

    override fun getContentView(): Int {
        return R.layout.activity_offline
    }

    override fun initWidget() {
        super.initWidget()
        val mTopBarLayout = findViewById<QMUITopBarLayout>(R.id.topbar)
        mTopBarLayout.setBackgroundDividerEnabled(false)
        mTopBarLayout.setTitle("医生列表")
        mTopBarLayout.addLeftBackImageButton().setOnClickListener {
            finish()
        }
        // The container id comes from the base module's resources, so activity_offline must
        // contain a view with that id.
        addFragment(
            com.milavel.base.R.id.fragment_container,
            DoctorListFragment.newInstance(name)
        )
    }

}
