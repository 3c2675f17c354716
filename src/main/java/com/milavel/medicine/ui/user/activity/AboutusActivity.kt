/*
 * Shows the about screen: a top bar with a title and back button, the app's version name, and two
 * text rows that each start a call.
 */
package com.milavel.medicine.ui.user.activity

import com.milavel.base.utils.setBackgroundDividerEnabled
import android.widget.TextView
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.milavel.base.basic.BaseActivity
import com.milavel.base.utils.TDevice
import com.milavel.medicine.R
import com.milavel.medicine.config.AppContext

class AboutusActivity : BaseActivity() {
    override fun getContentView(): Int = R.layout.activity_about_us

    override fun initWidget() {
        super.initWidget()
        val topBar = findViewById<QMUITopBarLayout>(R.id.topbar)
        topBar?.run {
            // The title reads "About us".
            setTitle("关于我们")
            setBackgroundDividerEnabled(false)
            addLeftBackImageButton().setOnClickListener {
                // The labelled this is needed because, inside run, the receiver is the top bar.
                this@AboutusActivity.finish()
            }
        }
        findViewById<TextView>(R.id.tv_version).text =
            String.format("版本：V%s", TDevice.getVersionName(AppContext.instance))
        findViewById<TextView>(R.id.tv_service).setOnClickListener {
            // The tv_service and tv_zhao rows both pass the same number to TDevice.call.
            TDevice.call("01000000000", this@AboutusActivity)
        }
        findViewById<TextView>(R.id.tv_zhao).setOnClickListener {
            TDevice.call("01000000000", this@AboutusActivity)
        }
    }
}
