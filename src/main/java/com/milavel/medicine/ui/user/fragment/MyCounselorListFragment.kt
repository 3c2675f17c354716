/*
 * Shows the user's counselor list in a recycler fragment, with CounselorListViewModel supplying
 * the data and CounselorAdapter drawing the rows. Tapping a row does nothing, and login() shows a
 * toast and opens SmsLoginActivity.
 */
package com.milavel.medicine.ui.user.fragment

import android.content.Intent
import android.view.View

import com.milavel.base.basic.BaseRecyclerAdapter
import com.milavel.base.basic.BaseRecyclerFragment
import com.milavel.base.utils.SimpleToast
import com.milavel.medicine.ui.account.activity.SmsLoginActivity
import com.milavel.medicine.ui.user.adapter.CounselorAdapter
import com.milavel.medicine.ui.user.bean.CounselorBean
import com.milavel.medicine.ui.user.viewmodel.CounselorListViewModel

class MyCounselorListFragment : BaseRecyclerFragment<CounselorListViewModel, CounselorBean>() {
    /**
     * Keeps the adapter that getAdapter builds so the fragment can reach it later; it stays null
     * until getAdapter runs.
     */
    private var adapter: CounselorAdapter? = null

    override fun providerVMClass(): Class<CounselorListViewModel>? {
        return CounselorListViewModel::class.java
    }

    override fun getAdapter(): BaseRecyclerAdapter<CounselorBean> {
        // Each call builds a new adapter and replaces the stored one.
        adapter = CounselorAdapter(context, 2)
        return adapter!!
    }

    override fun initWidget(root: View) {
        super.initWidget(root)
    }

    override fun onItemClick(model: CounselorBean, position: Int) {}
    override fun login() {
        SimpleToast.show("请登录")
        // getContext returns null while the fragment is detached, so the login screen is only
        // started while it is attached.
        if (context != null) {
            context!!.startActivity(Intent(context, SmsLoginActivity::class.java))
        }
    }

    companion object {
        fun newInstance(): MyCounselorListFragment {
            return MyCounselorListFragment()
        }
    }
}
