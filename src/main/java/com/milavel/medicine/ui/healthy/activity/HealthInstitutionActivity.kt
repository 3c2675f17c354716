/*
 * Hosts the institution picker: it sets up the title bar, places a HealthInstitutionListFragment
 * in the shared fragment container, and closes itself when a HealthFinishEvent is delivered to
 * onEvent.
 */
package com.milavel.medicine.ui.healthy.activity

import com.milavel.base.utils.setBackgroundDividerEnabled
import com.milavel.base.basic.BaseActivity
import com.milavel.medicine.R
import com.milavel.medicine.ui.healthy.bean.HealthFinishEvent
import com.milavel.medicine.ui.healthy.fragment.HealthInstitutionListFragment

import kotlinx.android.synthetic.main.activity_common_list.*

import org.greenrobot.eventbus.Subscribe

class HealthInstitutionActivity : BaseActivity() {
    override fun getContentView(): Int = R.layout.activity_common_list

    override fun initWidget() {
        super.initWidget()
        topbar?.apply {
            setTitle("选择服务机构")
            setBackgroundDividerEnabled(true)
            addLeftBackImageButton().setOnClickListener { finish() }
        }
        addFragment(com.milavel.base.R.id.fragment_container, HealthInstitutionListFragment.newInstance())
    }

    /**
     * Finishes this screen whenever an EventBus HealthFinishEvent reaches this subscriber; no data
     * from the event is used.
     */
    @Subscribe
    fun onEvent(event: HealthFinishEvent) {
        finish()
    }
}
