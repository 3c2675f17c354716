/*
 * Hosts FocusListFragment under a top bar titled "my follows", whose back button closes the
 * activity.
 */
package com.milavel.medicine.ui.msg.activity

import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.milavel.base.basic.BaseActivity
import com.milavel.medicine.R
import com.milavel.medicine.ui.msg.fragment.FocusListFragment

class FocusActivity : BaseActivity() {

    override fun initWidget() {
        super.initWidget()

        val topBar: QMUITopBarLayout? = findViewById(R.id.topbar)
        topBar?.run {
            setTitle("我的关注")
            addLeftBackImageButton().setOnClickListener { finish() }
        }

        // The container id comes from the base module's resources, so activity_focus must contain
        // a view with that id.
        addFragment(com.milavel.base.R.id.fragment_container, FocusListFragment())
    }

    override fun getContentView(): Int = R.layout.activity_focus
}
