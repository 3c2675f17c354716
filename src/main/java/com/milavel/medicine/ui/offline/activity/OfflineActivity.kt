/*
 * Shows a list of offline locations chosen by a name passed in the launch bundle under the key
 * "param". initBundle stores that name and stops early with a toast when it is missing. initWidget
 * then reads the same name for two things: the top bar title, and the numeric type passed to
 * OfflineListFragment. So name must already be set when initWidget runs.
 */
package com.milavel.medicine.ui.offline.activity

import com.milavel.base.utils.setBackgroundDividerEnabled
import android.os.Bundle
import android.text.TextUtils
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.milavel.base.basic.BaseActivity
import com.milavel.base.utils.SimpleToast
import com.milavel.medicine.R
import com.milavel.medicine.ui.offline.fragment.OfflineListFragment

/**
 * 功能：按传入的名称展示线下诊疗中心、线下体验店等列表
 */
class OfflineActivity : BaseActivity() {

    var name = ""

    override fun getContentView(): Int =
        R.layout.activity_offline

    override fun initBundle(bundle: Bundle?): Boolean {

        // A null bundle or a missing key both leave name as the empty string.
        name = bundle?.getString("param") ?: ""

        // Only an empty name is rejected; any other text passes through to the mapping below.
        if (TextUtils.isEmpty(name)) {
            SimpleToast.show("缺少参数")
            return false
        }

        return super.initBundle(bundle)
    }

    override fun initWidget() {
        super.initWidget()

        val topbar = findViewById<QMUITopBarLayout>(R.id.topbar)

        topbar.setBackgroundDividerEnabled(false)
        // Only "诊疗中心" gets a longer title, "线下诊疗中心"; every other name is shown exactly as passed.
        topbar.setTitle(when(name){
            "诊疗中心" -> "线下诊疗中心"
            else -> name
        })
        topbar.addLeftBackImageButton().setOnClickListener { finish() }

        // For example, "线下体验店" gives 5. Any name not listed here, including unknown ones, falls
        // back to 2.
        val mType = when(name){
            "诊疗中心" -> 1
            "线下体验店" -> 5
            else -> 2
        }
        addFragment(com.milavel.base.R.id.fragment_container, OfflineListFragment.newInstance(mType))
    }

}
