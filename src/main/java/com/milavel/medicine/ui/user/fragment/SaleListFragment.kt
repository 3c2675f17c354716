/*
 * Shows a recycler list of sales records filtered by one status value. The status is read from the
 * fragment arguments and given to SaleListViewModel before the base class starts observing.
 * Tapping a row opens SaleDetailActivity with that record's number. When no login is present, the
 * fragment shows a toast and opens the SMS login screen.
 */
package com.milavel.medicine.ui.user.fragment

import android.content.Intent
import com.milavel.base.basic.BaseRecyclerAdapter
import com.milavel.base.basic.BaseRecyclerFragment
import com.milavel.base.utils.SimpleToast
import com.milavel.base.utils.argument
import com.milavel.medicine.ui.account.activity.SmsLoginActivity
import com.milavel.medicine.ui.user.activity.SaleDetailActivity
import com.milavel.medicine.ui.user.adapter.MySaleAdapter
import com.milavel.medicine.ui.user.bean.MySale
import com.milavel.medicine.ui.user.viewmodel.SaleListViewModel

class SaleListFragment : BaseRecyclerFragment<SaleListViewModel, MySale>() {

    /**
     * Falls back to "0" when newInstance did not set a status.
     */
    private var mStatus: String by argument("0")

    override fun login() {
        SimpleToast.show("请登录")
        context?.let {
            it.startActivity(
                Intent(
                    it,
                    SmsLoginActivity::class.java
                )
            )
        }
    }

    override fun startObserve() {
        if (isInitialized()) {
            // Status is set before super.startObserve(), so the view model already holds it when
            // the base observation begins; if isInitialized() is false, it is never set.
            mViewModel.setStatus(mStatus)
        }
        super.startObserve()
    }

    override fun getAdapter(): BaseRecyclerAdapter<MySale> {
        // The adapter is created with requireContext(), so it is only requested while the fragment
        // is attached.
        return MySaleAdapter(requireContext(), 2)
    }

    override fun onItemClick(model: MySale, position: Int) {
        context?.let {
            val intent = Intent(it, SaleDetailActivity::class.java)
            // The detail screen is identified by the record's number, not by a separate id field.
            intent.putExtra("param", model.number)
            it.startActivity(intent)
        }
    }

    override fun providerVMClass(): Class<SaleListViewModel> {
        return SaleListViewModel::class.java
    }

    companion object {

        /**
         * Status lives in the arguments, so a recreated fragment keeps it.
         */
        fun newInstance(
            status: String,
        ): SaleListFragment {
            val fragment = SaleListFragment()
            // Setting the status through the delegate after construction places it in the
            // arguments.
            fragment.mStatus = status
            return fragment

        }
    }
}
