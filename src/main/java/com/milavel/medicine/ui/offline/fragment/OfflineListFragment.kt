/*
 * Shows a list of offline shops of one type and opens a shop's details page in WebActivity when it
 * is tapped. newInstance stores the type, initWidget copies it into OfflineViewModel, and the view
 * model sends it with each list request. When the base list asks for login, the user sees a toast
 * and goes to SMS login.
 */
package com.milavel.medicine.ui.offline.fragment

import android.content.Intent
import android.view.View
import com.milavel.base.basic.BaseRecyclerAdapter
import com.milavel.base.basic.BaseRecyclerFragment
import com.milavel.base.utils.SimpleToast
import com.milavel.base.utils.argument
import com.milavel.medicine.WebActivity
import com.milavel.medicine.ui.account.activity.SmsLoginActivity
import com.milavel.medicine.ui.offline.adapter.OfflineAdapter
import com.milavel.medicine.ui.offline.bean.OfflineShop
import com.milavel.medicine.ui.offline.viewmodel.OfflineViewModel

/**
 * 说明：线下 fragment
 */
class OfflineListFragment : BaseRecyclerFragment<OfflineViewModel, OfflineShop>() {
    var mType by argument(1)

    override fun initWidget(root: View) {
        super.initWidget(root)
        // Passes the type to the view model so that its requests filter by it.
        mViewModel.type = mType
    }

    override fun providerVMClass(): Class<OfflineViewModel> {
        return OfflineViewModel::class.java
    }

    override fun getAdapter(): BaseRecyclerAdapter<OfflineShop> {
        return OfflineAdapter(context, 2)
    }

    override fun onItemClick(model: OfflineShop, position: Int) {
        // A shop whose details value is null does nothing when tapped.
        model.details?.let {
            val params = WebActivity.Params("详情", it)
            // types 2 and 5 open the detail page in web mode 1
            if (mType == 2 || mType == 5)
                params.type = 1

            // If the fragment has no context, no page is opened.
            context?.apply {
                val intent = Intent(this, WebActivity::class.java)
                intent.putExtra("param", params)
                startActivity(intent)
            }
        }
    }

    override fun login() {
        SimpleToast.show("请登录")
        // Shows the login page only when the fragment still has a context.
        context?.let {
            it.startActivity(Intent(it, SmsLoginActivity::class.java))
        }
    }

    companion object {
        fun newInstance(type: Int): OfflineListFragment {
            val fragment = OfflineListFragment()
            // The type is set through the argument delegate, so it goes with the fragment's
            // arguments.
            fragment.mType = type
            return fragment
        }
    }
}
