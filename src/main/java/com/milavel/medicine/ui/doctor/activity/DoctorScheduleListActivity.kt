/*
 * Shows a schedule list for the id passed under "param" by placing a ScheduleListFragment, built
 * with that id, in the base layout's fragment container.
 */
package com.milavel.medicine.ui.doctor.activity

import com.milavel.base.utils.setBackgroundDividerEnabled
import android.os.Bundle
import android.text.TextUtils

import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.milavel.base.basic.BaseActivity
import com.milavel.base.utils.SimpleToast
import com.milavel.medicine.R
import com.milavel.medicine.ui.doctor.fragment.ScheduleListFragment

class DoctorScheduleListActivity : BaseActivity() {
    override fun getContentView() = R.layout.activity_offline
    var mId = ""

    override fun initBundle(bundle: Bundle?): Boolean {
        // A missing extra becomes an empty string.
        mId = bundle?.getString("param") ?: ""
        // An empty id shows a toast and returns false instead of deferring to the base
        // implementation.
        if (TextUtils.isEmpty(mId)) {
            SimpleToast.show("缺少参数")
            return false
        }
        return super.initBundle(bundle)
    }

    override fun initWidget() {
        super.initWidget()
        findViewById<QMUITopBarLayout>(R.id.topbar).apply {
            setBackgroundDividerEnabled(false)
            setTitle("排班列表")
            addLeftBackImageButton().setOnClickListener { finish() }
        }
        addFragment(com.milavel.base.R.id.fragment_container, ScheduleListFragment.newInstance(mId))
    }
}
