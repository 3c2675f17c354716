/*
 * Shows the workbench layout under a top bar titled "工作台", without a bottom divider and with a
 * back button that finishes the activity. The content layout comes from activity_my_workench, and
 * the only other view wired up is the tvDownload round button.
 */
package com.milavel.medicine.ui.user.activity

import com.milavel.base.utils.setBackgroundDividerEnabled
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton
import com.milavel.base.basic.BaseActivity
import com.milavel.medicine.R

/**工作台*/
class MyWorkActivity : BaseActivity() {

    override fun getContentView(): Int = R.layout.activity_my_workench

    override fun initWidget() {
        super.initWidget()
        //标题
        findViewById<QMUITopBarLayout>(R.id.topbar)?.also { topbar ->
            topbar.setTitle("工作台")
            topbar.setBackgroundDividerEnabled(false)
            topbar.addLeftBackImageButton().setOnClickListener {
                finish()
            }
        }
        findViewById<QMUIRoundButton>(R.id.tvDownload).setOnClickListener {
        }
    }
}
