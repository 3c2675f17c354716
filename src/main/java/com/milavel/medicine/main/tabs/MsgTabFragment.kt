/*
 * Hosts the message list: it embeds a MsgTabListFragment, asks the view model for data on every
 * resume, and passes each result to that child while hiding the loading layout. A right-hand title
 * button opens the conversation list through a callback given to MainActivity's hxLogin. One error
 * code replaces the loading layout with a prompt that leads to SMS login.
 */
package com.milavel.medicine.main.tabs

import android.content.Intent
import com.milavel.base.bean.ErrorBean
import com.milavel.medicine.MainActivity
import com.milavel.medicine.R
import com.milavel.medicine.config.BaseVMFragment
import com.milavel.medicine.ease.ConversationListActivity
import com.milavel.medicine.ui.account.activity.SmsLoginActivity
import com.milavel.medicine.ui.msg.fragment.MsgTabListFragment
import com.milavel.medicine.ui.msg.viewmodel.MsgMainViewModel
import android.view.View
import kotlinx.android.synthetic.main.fragment_msg_main.view.*

class MsgTabFragment : BaseVMFragment<MsgMainViewModel>() {

    /* 消息列表 */
    private var mFragmentNav: MsgTabListFragment? = null

    /* 布局资源 */
    override fun getLayoutId() = R.layout.fragment_msg_main

    override fun providerVMClass(): Class<MsgMainViewModel> =
        MsgMainViewModel::class.java

    override fun initWidget(root: View) {
        super.initWidget(root)
        requireView().tv_right.visibility = View.VISIBLE
        requireView().tv_right.setOnClickListener {
            // The cast requires the fragment to be hosted by MainActivity; any other host makes it
            // throw.
            val mainActivity = requireActivity() as MainActivity
            //跳转到界面
            mainActivity.hxLogin {
                val context = requireContext()
                context.startActivity(Intent(context, ConversationListActivity::class.java))
            }
        }
        /* 显示加载动画 */
        requireView().error_layout.show(true)
        /* 设置 Fragment */
        setFragment()
    }

    override fun startObserve() {
        super.startObserve()
        // Each emission ends the progress dialog and the loading state before the data reaches the
        // child list. mFragmentNav is null only before setFragment has run.
        mViewModel?.data?.observe(this, {
            dismissProgressDialog()
            /* 隐藏空数据 */
            requireView().error_layout.hide()
            mFragmentNav?.setData(it)
        })
    }

    override fun onError(error: ErrorBean) {
        dismissProgressDialog()
        // Only this code gets a visible response; for any other code the dialog is dismissed and
        // the layout is left as it was.
        when (error.code) {
            10036 -> {
                requireView().error_layout.show(
                    false,
                    "温馨提示",
                    "您的账号在其它设备登录了！",
                    "去登录"
                ) {
                    val context = requireContext()
                    context.startActivity(Intent(context, SmsLoginActivity::class.java))
                }
            }
        }
    }

    /* 每次回到当前页面刷新数据 */
    override fun onResume() {
        super.onResume()
        // This runs on every resume, including the first, so each return to the tab reloads the
        // list.
        mViewModel.getData_2()
    }

    /* 设置 Fragment */
    private fun setFragment() {
        // The reference is kept so that startObserve can push data into this child; replace swaps
        // out whatever fragment_container held.
        mFragmentNav = MsgTabListFragment()
        childFragmentManager.beginTransaction()
            ?.replace(com.milavel.base.R.id.fragment_container, mFragmentNav!!)
            ?.commit()
    }

}
