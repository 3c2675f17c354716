/*
 * Shows one category of notifications, chosen by the "name" extra, and offers a button that marks
 * every message in it as read. The same value picks the title, is handed to the list fragment and
 * is sent with the mark-read request. When markData emits, the progress dialog is closed and the
 * fragment reloads, so the read state appears without leaving the screen.
 */
package com.milavel.medicine.ui.msg.activity

import android.os.Bundle
import com.qmuiteam.qmui.util.QMUIViewHelper
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.milavel.medicine.R
import com.milavel.medicine.config.BaseVMActivity
import com.milavel.medicine.ui.msg.fragment.SystemMsgListFragment
import com.milavel.medicine.ui.msg.viewmodel.SystemMsgViewModel

class SystemMsgActivity : BaseVMActivity<SystemMsgViewModel>() {
    /**
     * Nullable here, but it is force-unwrapped when the fragment is built and when marking read,
     * so a missing extra throws in initWidget.
     */
    private var mParam: String? = null
    private lateinit var mFragment: SystemMsgListFragment

    override fun getContentView(): Int = R.layout.activity_system_msg

    override fun initBundle(bundle: Bundle?): Boolean {
        mParam = bundle?.getString("name")
        return super.initBundle(bundle)
    }

    override fun initWidget() {
        super.initWidget()
        findViewById<QMUITopBarLayout>(R.id.topbar)?.run {
            // Only "1" to "5" set a title; any other value leaves the top bar untitled while the
            // fragment still receives that value.
            when(mParam) {
                "1" -> setTitle("系统消息")
                "2" -> setTitle("预约通知")
                "3" -> setTitle("排班提醒")
                "4" -> setTitle("订单通知")
                "5" -> setTitle("消息提醒")
            }
            addRightTextButton("全部标记已读",QMUIViewHelper.generateViewId()).setOnClickListener { markRead() }
            addLeftBackImageButton().setOnClickListener { finish() }
        }
        mFragment = SystemMsgListFragment.newInstance(mParam!!)
        addFragment(com.milavel.base.R.id.fragment_container, mFragment)
    }

    override fun providerVMClass(): Class<SystemMsgViewModel>? = SystemMsgViewModel::class.java

    override fun startObserve() {
        super.startObserve()
        mViewModel.markData.observe(this) {
            dismissProgressDialog()
            // Reloading the list is what shows the new read state, since the view model only
            // signals completion.
            mFragment.onRefreshing()
        }
    }

    private fun markRead() {
        showProgressDialog()
        mViewModel.markRead(mParam!!)
    }
}
