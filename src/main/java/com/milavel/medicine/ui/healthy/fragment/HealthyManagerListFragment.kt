/*
 * Shows a list of HealthyBean items that HealthyViewModel loads, by filling in the hooks of
 * BaseRecyclerFragment: the view model class, the adapter, login handling and taps. setId keeps
 * the id and also hands it to the view model. Tapping a row opens HealthyManagerDetailActivity for
 * that item.
 */
package com.milavel.medicine.ui.healthy.fragment

import android.content.Intent
import android.view.View
import com.milavel.base.basic.BaseRecyclerAdapter
import com.milavel.base.basic.BaseRecyclerFragment
import com.milavel.base.utils.SimpleToast
import com.milavel.medicine.ui.account.activity.LoginActivity
import com.milavel.medicine.ui.healthy.activity.HealthyManagerDetailActivity
import com.milavel.medicine.ui.healthy.adapter.HealthyManageAdapter
import com.milavel.medicine.ui.healthy.bean.HealthyBean
import com.milavel.medicine.ui.healthy.viewmodel.HealthyViewModel

class HealthyManagerListFragment : BaseRecyclerFragment<HealthyViewModel, HealthyBean>() {

    companion object {
        fun newInstance(): HealthyManagerListFragment = HealthyManagerListFragment()
    }

    override fun providerVMClass(): Class<HealthyViewModel> = HealthyViewModel::class.java

    private var mId: String? = null

    override fun login() {
        SimpleToast.show("请登录")
        context?.startActivity(Intent(context,LoginActivity::class.java))
    }

    fun setId(id:String) {
        this.mId = id
        // mViewModel is nullable, so if setId runs before the view model exists the call is
        // skipped and the id stays only in mId.
        mViewModel?.setId(id)
    }

    override fun getAdapter(): BaseRecyclerAdapter<HealthyBean> {
        return HealthyManageAdapter(context, 2)

    }

    override fun initWidget(root: View) {
        super.initWidget(root)
    }

    override fun onItemClick(model: HealthyBean, position: Int) {
        // Without an attached context the tap does nothing, which avoids building an Intent from a
        // null context.
        context?.let {
            val intent = Intent(it, HealthyManagerDetailActivity::class.java)
            // The detail screen gets only the item's id under the key "param", so the sender and
            // the receiver must use the same key.
            intent.putExtra("param", model.id)
            it.startActivity(intent)
        }
    }
}
