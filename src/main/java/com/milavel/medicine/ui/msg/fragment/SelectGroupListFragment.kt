/*
 * Shows a list of FocusBean items through the base recycler fragment, using
 * SelectGroupMemberAdapter as its adapter. A group id given to newInstance is kept in a plain
 * field and passed to the view model in startObserve, before the base class starts observing.
 * getIds later reads the ids list back from the adapter. The fragment registers on the default
 * EventBus in initWidget and unregisters in onDestroy.
 */
package com.milavel.medicine.ui.msg.fragment

import android.content.Intent
import android.view.View
import com.milavel.base.basic.BaseRecyclerAdapter
import com.milavel.base.basic.BaseRecyclerFragment
import com.milavel.base.utils.SimpleToast
import com.milavel.medicine.ui.account.activity.LoginActivity
import com.milavel.medicine.ui.msg.adapter.SelectGroupMemberAdapter
import com.milavel.medicine.ui.msg.bean.FocusBean
import com.milavel.medicine.ui.msg.viewmodel.SelectMemberViewModel
import com.milavel.medicine.ui.user.bean.CancelFocusEvent
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class SelectGroupListFragment :
    BaseRecyclerFragment<SelectMemberViewModel, FocusBean>() {

    /**
     * Only newInstance sets this, and it is not stored in the fragment arguments, so a fragment
     * created any other way leaves it uninitialized.
     */
    private lateinit var mId: String

    override fun login() {
        SimpleToast.show("请登录")
        context?.startActivity(
            Intent(
                context,
                LoginActivity::class.java
            )
        )
    }

    override fun providerVMClass(): Class<SelectMemberViewModel> =
        SelectMemberViewModel::class.java

    override fun getAdapter(): BaseRecyclerAdapter<FocusBean> {
        return SelectGroupMemberAdapter(requireContext(), 0)
    }

    override fun initWidget(root: View) {
        EventBus.getDefault().register(this)
        super.initWidget(root)
    }

    override fun onDestroy() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
        super.onDestroy()
    }

    override fun startObserve() {
        // This guards the lateinit read, which would throw UninitializedPropertyAccessException if
        // newInstance did not create the fragment; in that case the view model gets no group id.
        if (::mId.isInitialized) {
            mViewModel.setGId(mId)
        }
        super.startObserve()
    }

    override fun onItemClick(model: FocusBean, position: Int) {

    }

    fun getIds(): List<String>? {
        // Returns null if the adapter does not exist yet or is not a SelectGroupMemberAdapter.
        return (mAdapter as? SelectGroupMemberAdapter)?.ids
    }

    @Subscribe
    fun onEvent(event: CancelFocusEvent) {
    }

    companion object {
        fun newInstance(id: String): SelectGroupListFragment {
            val fragment = SelectGroupListFragment()
            fragment.mId = id
            return fragment
        }
    }

}
