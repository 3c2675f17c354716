/*
 * Hosts GroupListFragment under a top bar titled "my group chats", whose back button closes the
 * activity.
 */
package com.milavel.medicine.ui.msg.activity

import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.milavel.base.basic.BaseActivity
import com.milavel.medicine.R
import com.milavel.medicine.ui.msg.fragment.GroupListFragment

class GroupActivity : BaseActivity() {

    override fun initWidget() {
        super.initWidget()

        val topBar: QMUITopBarLayout? = findViewById(R.id.topbar)
        topBar?.run {
            setTitle("我的群聊")
            addLeftBackImageButton().setOnClickListener { finish() }
        }

        addFragment(com.milavel.base.R.id.fragment_container, GroupListFragment.newInstance())
    }

    /**
     * This reuses the activity_focus layout, so it depends on the same topbar and fragment
     * container as FocusActivity.
     */
    override fun getContentView(): Int = R.layout.activity_focus
}
