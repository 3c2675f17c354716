/*
 * Hosts the list of the user's health reports. It sets a titled top bar with no divider and a back
 * button that finishes the activity, then adds MyHealthyManagerListFragment into the base module's
 * shared fragment container.
 */
package com.milavel.medicine.ui.healthy.activity

import com.milavel.base.utils.setBackgroundDividerEnabled
import com.milavel.base.basic.BaseActivity
import com.milavel.medicine.R
import com.milavel.medicine.ui.healthy.fragment.MyHealthyManagerListFragment
import kotlinx.android.synthetic.main.activity_common_list.*

class MyHealthyManageActivity : BaseActivity() {

    override fun initWidget() {
        super.initWidget()

        topbar?.run {
            setTitle("我的健康报告")
            setBackgroundDividerEnabled(false)
            addLeftBackImageButton().setOnClickListener {
                finish()
            }
        }
        addFragment(com.milavel.base.R.id.fragment_container,MyHealthyManagerListFragment.newInstance())
    }

    override fun getContentView() = R.layout.activity_common_list
}
