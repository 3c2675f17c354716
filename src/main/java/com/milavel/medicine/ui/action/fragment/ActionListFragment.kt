/*
 * Shows the activity list in a recycler screen whose base class takes its view model from
 * providerVMClass and its row adapter from getAdapter. A tapped item either shows a toast or opens
 * WebActionActivity with the whole bean as an extra, and login() sends the user to LoginActivity.
 */
package com.milavel.medicine.ui.action.fragment

import android.content.Intent
import com.milavel.base.basic.BaseRecyclerAdapter
import com.milavel.base.basic.BaseRecyclerFragment
import com.milavel.base.utils.SimpleToast
import com.milavel.medicine.ui.account.activity.LoginActivity
import com.milavel.medicine.ui.action.activity.WebActionActivity
import com.milavel.medicine.ui.action.adapter.ActionAdapter
import com.milavel.medicine.ui.action.bean.ActionBean
import com.milavel.medicine.ui.action.viewmodel.ActionListViewModel
import java.io.Serializable

/**
 * desc   : 活动列表
 */
class ActionListFragment : BaseRecyclerFragment<ActionListViewModel, ActionBean>() {

    companion object {

        fun newInstance(): ActionListFragment {
            return ActionListFragment()
        }
    }

    override fun getAdapter(): BaseRecyclerAdapter<ActionBean> {
        return ActionAdapter(context, 2)
    }

    override fun onItemClick(model: ActionBean, position: Int) {
        // The literal comes first, so a null status falls to the else branch and opens the page.
        if ("1" == model.status) {
            SimpleToast.show("活动未开始，暂不能查看！")
        } else {
            // When the fragment is detached, context is null and the tap does nothing.
            context?.also {
                it.startActivity(Intent(it, WebActionActivity::class.java).apply {
                    putExtra("param", model as Serializable)
                })
            }
        }
    }

    override fun login() {
        SimpleToast.show("请登录")
        context?.startActivity(Intent(context, LoginActivity::class.java))
    }

    override fun providerVMClass(): Class<ActionListViewModel> {
        return ActionListViewModel::class.java
    }

    override fun startObserve() {
        super.startObserve()
    }

}
