/*
 * Screen that shows ActionListFragment in the base container using the shared common-list layout,
 * after setting the top bar's title, divider and back button.
 */
package com.milavel.medicine.ui.action.activity

import com.milavel.base.utils.setBackgroundDividerEnabled
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.milavel.base.basic.BaseActivity
import com.milavel.medicine.R
import com.milavel.medicine.ui.action.fragment.ActionListFragment

class ActionMainActivity: BaseActivity() {

    override fun getContentView(): Int {
        return R.layout.activity_common_list
    }

    override fun initWidget() {
        super.initWidget()

        // The lookup is nullable: if the layout has no topbar, its setup is skipped but the
        // fragment is still added.
        val topbar = findViewById<QMUITopBarLayout?>(R.id.topbar)
        topbar?.let {
            it.setTitle("福利活动")
            it.setBackgroundDividerEnabled(true)
            it.addLeftBackImageButton().setOnClickListener {
                finish()
            }
        }
        addFragment(com.milavel.base.R.id.fragment_container, ActionListFragment.newInstance())
    }
}
