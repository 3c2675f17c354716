/*
 * Hosts the check-in entry screen for one patient and one measurement type. initBundle parses the
 * "param" extra into patient id and type, initWidget titles the top bar from the type, and
 * initData places a ClockAddFragment built from both values into the container.
 */
package com.milavel.medicine.ui.healthclock.activity

import com.milavel.base.utils.setBackgroundDividerEnabled
import android.os.Bundle
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.milavel.base.basic.BaseActivity
import com.milavel.medicine.R
import com.milavel.medicine.ui.healthclock.fragment.ClockAddFragment

class HealthClockAddActivity : BaseActivity() {

    private var mType: String = ""
    private var patientId = ""

    override fun initBundle(bundle: Bundle?): Boolean {
        // The extra is expected as "patientId|type", for example "42|2" gives patientId "42" and
        // type "2"; a missing extra becomes "", which splits into one element and fails the size
        // check.
        val params = (intent.getStringExtra("param") ?: "").split("|")
        if (params.size < 2) {
            return false
        }
        patientId = params[0]
        mType = params[1]

        // Both parts must be non-empty, so "|2" or "42|" is rejected here before the base class is
        // consulted.
        return if (patientId.isEmpty() || mType.isEmpty()) {
            false
        } else {
            super.initBundle(bundle)
        }
    }

    override fun initWidget() {
        super.initWidget()
        var title = ""
        // Any type outside "1" to "4" leaves the title empty while the screen still opens.
        when (mType) {
            "1" -> {
                title = "血压打卡"
            }
            "2" -> {
                title = "血糖打卡"
            }
            "3" -> {
                title = "血脂打卡"
            }
            "4" -> {
                title = "体重打卡"
            }
        }
        val topBar = findViewById<QMUITopBarLayout>(R.id.topBar)
        topBar.setTitle(title)
        topBar.setBackgroundDividerEnabled(false)
        topBar.addLeftBackImageButton()
            .setOnClickListener { finish() }
    }

    override fun initData() {
        super.initData()
        // The fragment receives the type first and the patient id second.
        addFragment(R.id.container, ClockAddFragment.newInstance(mType, patientId))

    }

    override fun getContentView(): Int = R.layout.activity_health_clock_add_layout

}
