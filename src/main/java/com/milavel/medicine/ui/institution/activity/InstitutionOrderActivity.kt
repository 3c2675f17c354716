/*
 * Shows the order list for one institution by placing an OrderFragment for that id into the base
 * fragment container under a top bar. The id comes from the "param" string extra, and initWidget
 * needs it to build the fragment.
 */
package com.milavel.medicine.ui.institution.activity

import com.milavel.base.utils.setBackgroundDividerEnabled
import android.os.Bundle
import android.text.TextUtils
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.milavel.base.basic.BaseActivity
import com.milavel.base.utils.SimpleToast
import com.milavel.medicine.R
import com.milavel.medicine.ui.user.fragment.OrderFragment

class InstitutionOrderActivity : BaseActivity() {

    var mId = ""

    override fun initBundle(bundle: Bundle?): Boolean {
        // A missing bundle or key gives an empty id, which shows a toast and returns false.
        mId = bundle?.getString("param") ?: ""
        return if (TextUtils.isEmpty(mId)) {
            SimpleToast.show("缺少参数")
            false
        } else {
            super.initBundle(bundle)
        }
    }

    override fun initWidget() {
        super.initWidget()
        findViewById<QMUITopBarLayout>(R.id.topbar)?.let {
            it.setTitle("订单管理")
            it.setBackgroundDividerEnabled(false)
            it.addLeftBackImageButton().setOnClickListener { finish() }
            // The fragment is created and added only when the topbar view is found.
            val orderFragment = OrderFragment.newInstance(mId)
            addFragment(com.milavel.base.R.id.fragment_container,orderFragment)
        }
    }

    override fun getContentView(): Int {
        return R.layout.activity_focus
    }

}
