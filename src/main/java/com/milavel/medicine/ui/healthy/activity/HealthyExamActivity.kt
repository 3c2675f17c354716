/*
 * Shows a titled list screen for a health category whose key comes in the "param" extra. The key
 * chooses the top bar title, and any unknown or missing key falls back to the last title in the
 * when block. The same key is passed to HealthyExamListFragment, which fills the shared fragment
 * container.
 */
package com.milavel.medicine.ui.healthy.activity

import com.milavel.base.utils.setBackgroundDividerEnabled
import android.os.Bundle

import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.milavel.base.basic.BaseActivity
import com.milavel.medicine.R
import com.milavel.medicine.ui.healthy.fragment.HealthyExamListFragment

class HealthyExamActivity : BaseActivity() {
    /**
     * Stays "" when the extra is absent, which selects the fallback title and is still passed to
     * the fragment.
     */
    var mClassId: String = ""

    override fun initBundle(bundle: Bundle?): Boolean {
        mClassId = bundle?.getString("param") ?: ""
        return super.initBundle(bundle)
    }

    override fun getContentView(): Int = R.layout.activity_common_list

    override fun initWidget() {
        super.initWidget()

        val mTopBar = findViewById<QMUITopBarLayout>(R.id.topbar)
        if (mTopBar != null) {
            mTopBar.setTitle(when (mClassId) {
                "home9" -> "健康体检"
                "home92" -> "健康服务"
                "home94" -> "健康设备"
                else -> {
                    "健康处方"
                }
            })
            mTopBar.setBackgroundDividerEnabled(true)
            mTopBar!!.addLeftBackImageButton().setOnClickListener { v -> this.finish() }

            // The fragment is added inside the top bar null check, so a layout without a topbar
            // view would show no list.
            addFragment(com.milavel.base.R.id.fragment_container, HealthyExamListFragment.newInstance(mClassId))
        }
    }
}
