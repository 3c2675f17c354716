/*
 * Hosts a ChuFangFragment in the shared fragment container under a top bar with no divider and a
 * back button that finishes the activity. It uses the same layout as BaoKanActivity but reads no
 * bundle parameters.
 */
package com.milavel.medicine.ui.chufang.activity

import com.milavel.base.utils.setBackgroundDividerEnabled
import android.widget.FrameLayout

import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.milavel.base.basic.BaseActivity
import com.milavel.medicine.R
import com.milavel.medicine.ui.chufang.fragment.ChuFangFragment
import com.milavel.base.R as BaseR

class ChuFangActivity : BaseActivity() {

    override fun initWidget() {
        super.initWidget()
        val topBar = findViewById<QMUITopBarLayout>(R.id.topbar)
        topBar.setBackgroundDividerEnabled(false)
        topBar.setTitle("健康处方")
        topBar.addLeftBackImageButton().setOnClickListener { finish() }
        // A new fragment with no arguments is added each time initWidget runs.
        addFragment(BaseR.id.fragment_container, ChuFangFragment())
        findViewById<FrameLayout>(R.id.fragment_container).setBackgroundResource(R.color.white_FAFAFA)
    }

    override fun getContentView(): Int {
        return R.layout.activity_offline
    }
}
