/*
 * Hosts the health management plan list: a top bar with title and back button, and a
 * HealthyDiseaseFragment placed in the layout's fragment container.
 */
package com.milavel.medicine.ui.healthy.activity

import com.milavel.base.utils.setBackgroundDividerEnabled
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.milavel.base.basic.BaseActivity
import com.milavel.medicine.R
import com.milavel.medicine.ui.healthy.fragment.HealthyDiseaseFragment

/**
 * 健康管理方案
 */
class HealthDiseaseActivity : BaseActivity() {
    override fun getContentView(): Int = R.layout.activity_common_list

    override fun initWidget() {
        super.initWidget()
        val topBar = findViewById<QMUITopBarLayout>(R.id.topbar)
        if (topBar != null) {
            topBar.setTitle("健康管理方案")
            topBar.setBackgroundDividerEnabled(true)
            topBar.addLeftBackImageButton().setOnClickListener { finish() }
        }
        // The container id comes from the base module's R, not this app's, because the list layout
        // provides it.
        addFragment(com.milavel.base.R.id.fragment_container, HealthyDiseaseFragment.newInstance())
    }
}
