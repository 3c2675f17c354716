/*
 * Shows a list screen for one id passed in the launching bundle under "param". initBundle reads
 * and checks that id, then initWidget sets up the top bar and hosts a BaoKanListFragment built
 * from the same id.
 */
package com.milavel.medicine.ui.chufang.activity

import com.milavel.base.utils.setBackgroundDividerEnabled
import android.os.Bundle
import android.text.TextUtils
import android.widget.FrameLayout

import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.milavel.base.basic.BaseActivity
import com.milavel.base.utils.SimpleToast
import com.milavel.medicine.R
import com.milavel.medicine.ui.chufang.fragment.BaoKanListFragment
import com.milavel.base.R as BaseR

class BaoKanActivity : BaseActivity() {

    var pid: String = ""

    /**
     * Shows a toast and returns false when "param" is absent or empty; otherwise it returns
     * whatever the base class decides.
     */
    override fun initBundle(bundle: Bundle?): Boolean {
        pid = bundle?.getString("param") ?: ""
        if (TextUtils.isEmpty(pid)) {
            SimpleToast.show("缺少参数")
            return false
        }
        return super.initBundle(bundle)
    }

    override fun initWidget() {
        super.initWidget()
        val topBar = findViewById<QMUITopBarLayout>(R.id.topbar)
        topBar.setBackgroundDividerEnabled(false)
        topBar.setTitle("健康报刊")
        topBar.addLeftBackImageButton().setOnClickListener { finish() }
        // The fragment gets the id kept from initBundle, and the shared container is given its
        // background after the fragment is added.
        addFragment(BaseR.id.fragment_container, BaoKanListFragment.newInstance(pid))
        findViewById<FrameLayout>(R.id.fragment_container).setBackgroundResource(R.color.white_FAFAFA)
    }

    override fun getContentView(): Int {
        return R.layout.activity_offline
    }
}
