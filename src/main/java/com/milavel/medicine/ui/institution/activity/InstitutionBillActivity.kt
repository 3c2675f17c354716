/*
 * Hosts bill management for one id passed as the "param" extra. initBundle reads and checks that
 * id, and initWidget titles the optional top bar and adds an InstitutionBillFragment for the same
 * id into the base container of the common list layout.
 */
package com.milavel.medicine.ui.institution.activity

import com.milavel.base.utils.setBackgroundDividerEnabled
import android.os.Bundle
import android.text.TextUtils
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.milavel.base.basic.BaseActivity
import com.milavel.base.utils.SimpleToast
import com.milavel.medicine.R
import com.milavel.medicine.ui.institution.fragment.InstitutionBillFragment

class InstitutionBillActivity :BaseActivity(){
    var mId : String = ""

    override fun initBundle(bundle: Bundle?): Boolean {
        mId = bundle?.getString("param") ?: ""
        // A missing extra and an empty one both end up as "", so one check covers both; returning
        // false shows the toast and reports failure to the base class.
        if(TextUtils.isEmpty(mId)){
            SimpleToast.show("缺少参数")
            return false
        }
        return super.initBundle(bundle)
    }

    override fun initWidget() {
        super.initWidget()
        val topbar: QMUITopBarLayout? = findViewById(R.id.topbar)
        topbar?.run {
            setTitle("账单管理")
            setBackgroundDividerEnabled(false)
            addLeftBackImageButton().setOnClickListener { finish() }
        }
        addFragment(com.milavel.base.R.id.fragment_container, InstitutionBillFragment.newInstance(mId))

    }

    override fun getContentView(): Int {
        return R.layout.activity_common_list
    }

}
