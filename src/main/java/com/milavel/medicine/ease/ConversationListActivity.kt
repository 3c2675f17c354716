/*
 * Hosts the chat SDK's ConversationListFragment under a top bar titled for the chat list, with a
 * back button that finishes the activity. initWidget sets up the bar and then calls setFragment.
 */
package com.milavel.medicine.ease

import com.hyphenate.easeim.section.conversation.ConversationListFragment
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.milavel.base.basic.BaseActivity
import com.milavel.medicine.R

class ConversationListActivity : BaseActivity(){
    override fun getContentView(): Int {
        return R.layout.activity_conversation_list
    }




    override fun initWidget() {
        super.initWidget()

        findViewById<QMUITopBarLayout>(R.id.topbar)?.let {
            it.setTitle("聊天列表")
            it.addLeftBackImageButton().setOnClickListener {

                finish()
            }
        }
        setFragment()
    }

    /**
     * 加载会话列表页面
     */
    private fun setFragment() {
        val conversationListFragment = ConversationListFragment()
        // The layout from getContentView must contain the base module's fragment_container id.
        // Each call swaps in a new fragment.
        supportFragmentManager.beginTransaction()?.replace(com.milavel.base.R.id.fragment_container, conversationListFragment)?.commit()
    }


}
