/*
 * Shows the user's own question-and-answer list in a single fragment, under a top bar whose back
 * button closes the screen.
 */
package com.milavel.medicine.ui.user.activity

import com.milavel.base.utils.setBackgroundDividerEnabled
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.milavel.base.basic.BaseActivity
import com.milavel.medicine.R
import com.milavel.medicine.ui.user.fragment.MyQAListFragment

class MyQaActivity : BaseActivity() {
    override fun getContentView(): Int {
        return R.layout.activity_common_list
    }

    override fun initWidget() {
        super.initWidget()

        findViewById<QMUITopBarLayout>(R.id.topbar)?.run {
            setTitle("我的问答")
            setBackgroundDividerEnabled(false)
            addLeftBackImageButton().setOnClickListener {
                finish()
            }
        }

        // The container id comes from the base module's resources, so activity_common_list must
        // contain a view with that id.
        addFragment(com.milavel.base.R.id.fragment_container, MyQAListFragment.newInstance())
    }
}
