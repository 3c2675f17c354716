/*
 * Shows the help centre: a top bar with a divider and a back button that finishes the activity,
 * plus a HelpListFragment placed into the layout's fragment container.
 */
package com.milavel.medicine.ui.user.activity

import com.milavel.base.utils.setBackgroundDividerEnabled
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.milavel.base.basic.BaseActivity
import com.milavel.medicine.R
import com.milavel.medicine.ui.user.fragment.HelpListFragment

class HelpActivity : BaseActivity() {
    override fun initWidget() {
        super.initWidget()
        findViewById<QMUITopBarLayout>(R.id.topbar)?.apply {
            setTitle("帮助中心")
            setBackgroundDividerEnabled(true)
            addLeftBackImageButton().setOnClickListener { finish() }
        }

        // The container id comes from the base module's resources, so activity_help must contain a
        // view with that id.
        addFragment(com.milavel.base.R.id.fragment_container, HelpListFragment.newInstance())
    }

    override fun getContentView() = R.layout.activity_help
}
