/*
 * Shows a list of the user's own MyHealthy records that MyHealthyViewModel loads, through the same
 * BaseRecyclerFragment hooks as the other health lists. The login hook shows a toast and opens
 * SmsLoginActivity rather than LoginActivity. Tapping a record opens MyHealthyDetailActivity with
 * its id under the key "param".
 */
package com.milavel.medicine.ui.healthy.fragment

import android.content.Intent
import android.view.View
import com.milavel.base.basic.BaseRecyclerAdapter
import com.milavel.base.basic.BaseRecyclerFragment
import com.milavel.base.utils.SimpleToast
import com.milavel.medicine.ui.account.activity.SmsLoginActivity
import com.milavel.medicine.ui.healthy.activity.MyHealthyDetailActivity
import com.milavel.medicine.ui.healthy.adapter.MyHealthyManageAdapter
import com.milavel.medicine.ui.healthy.bean.MyHealthy
import com.milavel.medicine.ui.healthy.viewmodel.MyHealthyViewModel

class MyHealthyManagerListFragment : BaseRecyclerFragment<MyHealthyViewModel, MyHealthy>() {

    companion object {
        fun newInstance(): MyHealthyManagerListFragment = MyHealthyManagerListFragment()
    }

    override fun providerVMClass(): Class<MyHealthyViewModel> = MyHealthyViewModel::class.java

    override fun login() {
        SimpleToast.show("请登录")
        context?.startActivity(Intent(context, SmsLoginActivity::class.java))
    }


    override fun getAdapter(): BaseRecyclerAdapter<MyHealthy> {
        return MyHealthyManageAdapter(context, 2)
    }

    override fun initWidget(root: View) {
        super.initWidget(root)
    }

    override fun onItemClick(model: MyHealthy, position: Int) {
        // A detached fragment has a null context, so the tap is ignored then.
        context?.let {
            val intent = Intent(it, MyHealthyDetailActivity::class.java)
            intent.putExtra("param", model.id)
            it.startActivity(intent)
        }
    }
}
