/*
 * Shows help entries in a list driven by HelpListViewModel and HelpAdapter. Tapping an entry opens
 * it as a web page, and the login hook sends the user to SMS login.
 */
package com.milavel.medicine.ui.user.fragment

import android.content.Intent
import com.milavel.base.basic.BaseRecyclerAdapter
import com.milavel.base.basic.BaseRecyclerFragment
import com.milavel.base.utils.SimpleToast
import com.milavel.medicine.WebActivity
import com.milavel.medicine.ui.account.activity.SmsLoginActivity
import com.milavel.medicine.ui.user.adapter.HelpAdapter
import com.milavel.medicine.ui.user.bean.HelpBean
import com.milavel.medicine.ui.user.viewmodel.HelpListViewModel
import java.io.Serializable

class HelpListFragment : BaseRecyclerFragment<HelpListViewModel, HelpBean>() {
    override fun startObserve() {
        super.startObserve()
    }

    override fun getAdapter(): BaseRecyclerAdapter<HelpBean> = HelpAdapter(context, 2)

    override fun onItemClick(model: HelpBean, position: Int) {
        // The detail address carries the tapped item's id as a query value, and WebActivity gets
        // it together with the item's title.
        val url = String.format("%s/user/Index/helpDetails?id=%s", "https://www.medicine-app.example", model.id)
        // If the fragment is detached and context is null, nothing is launched.
        context?.run {
            startActivity(
                Intent(this, WebActivity::class.java)
                    .putExtra("param", WebActivity.Params(model.title, url) as Serializable)
            )
        }
    }


    companion object {
        fun newInstance(): HelpListFragment {
            return HelpListFragment()
        }
    }

    override fun providerVMClass(): Class<HelpListViewModel> = HelpListViewModel::class.java

    /**
     * The shared base fragment calls this when the user must be signed in; it shows a toast and
     * opens the SMS login screen.
     */
    override fun login() {
        SimpleToast.show("请登录")
        context?.startActivity(Intent(context, SmsLoginActivity::class.java))
    }

}
