/*
 * Shows a user's collected drugs in a two-column grid on a white background and opens a drug's
 * detail screen when an item is tapped. The fragment gives BaseRecyclerFragment its layout
 * manager, adapter, view-model class and click handling. After the base class has set up
 * observation, startObserve passes the stored type to the view model together with the fixed value
 * "3". The type comes in through newInstance and is read back from the fragment arguments.
 */
package com.milavel.medicine.ui.user.fragment

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.view.View

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.milavel.base.basic.BaseRecyclerAdapter
import com.milavel.base.basic.BaseRecyclerFragment
import com.milavel.base.utils.SimpleToast
import com.milavel.base.utils.argument
import com.milavel.medicine.ui.account.activity.SmsLoginActivity
import com.milavel.medicine.ui.shop.activity.DrugDetailActivity
import com.milavel.medicine.ui.user.adapter.CollectDrugAdapter
import com.milavel.medicine.ui.user.bean.CollectBean
import com.milavel.medicine.ui.user.viewmodel.CollectSubjectViewModel

import java.io.Serializable

class CollectDrugListFragment : BaseRecyclerFragment<CollectSubjectViewModel, CollectBean>() {

    /**
     * Empty until newInstance assigns it, so an instance built without newInstance passes "" to
     * setId.
     */
    private var mType by argument("")

    override fun login() {
        SimpleToast.show("请登录")
        context?.run {
            startActivity(Intent(this, SmsLoginActivity::class.java))
        }
    }

    override fun startObserve() {
        super.startObserve()
        mViewModel?.setId(mType, "3")
    }

    override fun getLayoutManager(): RecyclerView.LayoutManager {
        return GridLayoutManager(mContext, 2)
    }

    override fun getAdapter(): BaseRecyclerAdapter<CollectBean> {
        return CollectDrugAdapter(context, 2)
    }

    override fun initWidget(root: View) {
        super.initWidget(root)
        setBgColor(Color.parseColor("#ffffff"))
    }

    override fun providerVMClass(): Class<CollectSubjectViewModel> {
        return CollectSubjectViewModel::class.java
    }

    override fun onItemClick(model: CollectBean, position: Int) {
        mContext?.run {
            val sourceId = model.sourceId
            val intent = Intent(this, DrugDetailActivity::class.java)
            // A bare null would match several putExtra overloads, so it is cast to Serializable;
            // the non-null branch casts sourceId to CharSequence to select that overload.
            if (sourceId == null) {
                intent.putExtra("param", null as Serializable?)
            }else{
                intent.putExtra("param", sourceId as CharSequence)
            }
            startActivity(intent)
        }
    }

    companion object {
        /**
         * The type is kept in the arguments, so it survives the system recreating the fragment.
         */
        fun newInstance(type: String): CollectDrugListFragment {
            val fragment = CollectDrugListFragment()
            fragment.mType = type
            return fragment
        }
    }

}
