/*
 * Shows a hospital's orders, filtered by status, in a recycler list. The view model gets the
 * filters in `startObserve` before the base class begins observing. Taps on list items are
 * ignored.
 */
package com.milavel.medicine.ui.institution.fragment

import android.content.Intent

import com.milavel.base.basic.BaseRecyclerFragment
import com.milavel.base.utils.SimpleToast
import com.milavel.base.utils.argument
import com.milavel.medicine.ui.account.activity.SmsLoginActivity
import com.milavel.medicine.ui.institution.adapter.GoodOrderAdapter
import com.milavel.medicine.ui.user.bean.OrderBean
import com.milavel.medicine.ui.user.viewmodel.OrderListViewModel

class GoodOrderFragment : BaseRecyclerFragment<OrderListViewModel, OrderBean>() {

    companion object {
        /**
         * The fields are kept in the arguments, so they survive the system recreating the
         * fragment.
         */
        fun newInstance(hospital_id: String, status: String): GoodOrderFragment {
            return GoodOrderFragment().apply {
                mHospitalId = hospital_id
                mStatus = status
            }
        }
    }

    private var mStatus by argument("0")
    private var mHospitalId by argument("0")

    /**
     * Shows a login prompt and opens SMS login. If there is no context, only the toast is shown.
     */
    override fun login() {
        SimpleToast.show("请登录")
        context?.also {
            it.startActivity(Intent(it, SmsLoginActivity::class.java))
        }
    }

    override fun startObserve() {
        // The filters are set before `super.startObserve()`, so the list the base class observes
        // uses this hospital and status.
        if (isInitialized) {
            mViewModel.setType(mHospitalId, mStatus)
        }
        super.startObserve()
    }

    override fun getAdapter() = GoodOrderAdapter(context, 2)

    override fun onItemClick(model: OrderBean, position: Int) {

    }

    override fun providerVMClass(): Class<OrderListViewModel> = OrderListViewModel::class.java
}
