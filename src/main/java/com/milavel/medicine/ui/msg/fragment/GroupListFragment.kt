/*
 * Shows GroupBean rows in a recycler list backed by GroupListViewModel. Tapping a row does
 * nothing. The whole list reloads through onRefreshing whenever a QuitEvent is posted on EventBus.
 * The fragment subscribes after the base widget setup and unsubscribes in onDestroy.
 */
package com.milavel.medicine.ui.msg.fragment

import android.content.Intent
import android.view.View
import com.milavel.base.basic.BaseRecyclerAdapter
import com.milavel.base.basic.BaseRecyclerFragment
import com.milavel.base.utils.SimpleToast
import com.milavel.medicine.ui.account.activity.LoginActivity
import com.milavel.medicine.ui.msg.adapter.GroupAdapter
import com.milavel.medicine.ui.msg.bean.GroupBean
import com.milavel.medicine.ui.msg.bean.QuitEvent
import com.milavel.medicine.ui.msg.viewmodel.GroupListViewModel
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class GroupListFragment: BaseRecyclerFragment<GroupListViewModel, GroupBean>() {

    companion object{

        fun newInstance(): GroupListFragment {
            return GroupListFragment()
        }
    }

    /**
     * Toasts a login prompt and opens LoginActivity, whereas the focus list opens SMS login.
     */
    override fun login() {

        SimpleToast.show("请登录")
        context?.let { it.startActivity(Intent(it, LoginActivity::class.java)) }


    }



    override fun getAdapter(): BaseRecyclerAdapter<GroupBean> {
       return GroupAdapter(requireContext(), 0)
    }

    override fun initWidget(root: View) {

        super.initWidget(root)
        // Registration comes after super.initWidget, so a QuitEvent can only trigger a refresh
        // once the base list is set up.
        EventBus.getDefault().register(this)
    }

    @Subscribe
    fun onQuitEvent(event: QuitEvent){

        // Reloads the full list instead of removing one row, because QuitEvent carries no item.
        onRefreshing()
    }

    override fun onDestroy() {
        if (EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().unregister(this)
        }
        super.onDestroy()
    }

    override fun startObserve() {
        super.startObserve()
    }

    override fun providerVMClass(): Class<GroupListViewModel>? {
        return GroupListViewModel::class.java
    }

    override fun onItemClick(model: GroupBean, position: Int) {

    }
}
