/*
 * Shows a recycler list of health check-in records filtered by one type. The same mType is passed
 * to the adapter and to the view model, so the rows and the data match. Login requests show a
 * prompt and open the SMS login screen, and item taps do nothing.
 */
package com.milavel.medicine.ui.healthclock.fragment

import android.content.Intent
import com.milavel.base.basic.BaseRecyclerAdapter
import com.milavel.base.basic.BaseRecyclerFragment
import com.milavel.base.utils.SimpleToast
import com.milavel.base.utils.argument
import com.milavel.medicine.ui.account.activity.SmsLoginActivity
import com.milavel.medicine.ui.healthclock.adapter.HealthClockListAdapter
import com.milavel.medicine.ui.healthclock.bean.HealthClockListBean
import com.milavel.medicine.ui.healthclock.viewmodel.HealthClockListViewModel

class HealthClockFragmentList : BaseRecyclerFragment<HealthClockListViewModel, HealthClockListBean>() {

    /**
     * Defaults to "0" when newInstance did not set a type; kept in the arguments.
     */
    private var mType by argument("0")

    companion object {

        fun newInstance(type: String): HealthClockFragmentList {

            val fragment = HealthClockFragmentList()
            fragment.mType = type
            return fragment
        }
    }

    override fun providerVMClass(): Class<HealthClockListViewModel> {
        return HealthClockListViewModel::class.java
    }

    override fun getAdapter(): BaseRecyclerAdapter<HealthClockListBean> {
        // The adapter gets the same type as the view model in startObserve, so each row is drawn
        // for the type being loaded.
        return HealthClockListAdapter(requireContext()).setMType(mType)
    }

    override fun startObserve() {
        super.startObserve()
        // Set after the base class has started observing, so the view model knows which type to
        // load.
        mViewModel.setType(mType)
    }

    override fun login() {
        SimpleToast.show("请登录")
        context?.startActivity(Intent(context, SmsLoginActivity::class.java))

    }

    override fun onItemClick(model: HealthClockListBean, position: Int) {

    }
}
