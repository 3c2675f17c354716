/*
 * Hosts the form for extra patient information that must be filled in before check-ins of a given
 * type. initBundle parses the "param" extra into patient id and type, initWidget sets up the top
 * bar with a back button, and initData chooses one of four supplement fragments by type and places
 * it in the container. Each fragment receives the same type and patient id.
 */
package com.milavel.medicine.ui.healthclock.activity

import com.milavel.base.utils.setBackgroundDividerEnabled
import android.os.Bundle
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.milavel.base.basic.BaseActivity
import com.milavel.medicine.R
import com.milavel.medicine.ui.healthclock.fragment.SupplementBloodFatFragment
import com.milavel.medicine.ui.healthclock.fragment.SupplementBloodGlucoseFragment
import com.milavel.medicine.ui.healthclock.fragment.SupplementBloodPressureFragment
import com.milavel.medicine.ui.healthclock.fragment.SupplementBloodWeigheManageFragment

class SupplementInfoActivity : BaseActivity() {

    private var mType: String = ""
    private var patientId = ""

    override fun initBundle(bundle: Bundle?): Boolean {
        // The extra is expected as "patientId|type"; a missing extra becomes "", which splits into
        // one element and is rejected, and an empty id or type also returns false.
        val params = (intent.getStringExtra("param") ?: "").split("|")
        if (params.size < 2) {
            return false
        }
        patientId = params[0]
        mType = params[1]

        return if (patientId.isEmpty() || mType.isEmpty()) {
            false
        } else {
            super.initBundle(bundle)
        }
    }

    override fun initWidget() {
        super.initWidget()
        val topBar = findViewById<QMUITopBarLayout>(R.id.topBar)
        topBar.setTitle("补充信息")
        topBar.setBackgroundDividerEnabled(false)
        topBar.addLeftBackImageButton()
            .setOnClickListener { finish() }
    }

    override fun initData() {
        super.initData()
        // "1" to "4" map to the blood pressure, blood glucose, blood fat and weight fragments; any
        // other type adds nothing and leaves the container empty.
        when (mType) {
            "1" -> {
               addFragment(R.id.container, SupplementBloodPressureFragment.newInstance(mType, patientId))
            }
            "2" -> {
                addFragment(R.id.container, SupplementBloodGlucoseFragment.newInstance(mType, patientId))
            }
            "3" -> {
                addFragment(R.id.container, SupplementBloodFatFragment.newInstance(mType, patientId))
            }
            "4" -> {
                addFragment(R.id.container, SupplementBloodWeigheManageFragment.newInstance(mType, patientId))
            }
        }

    }

    override fun getContentView(): Int = R.layout.activity_supplement_info_layout

}
