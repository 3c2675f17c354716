/*
 * Shows one shop's DrugBean items in a two-column grid, driven by HealthyExamShopDetailViewModel.
 * The shop id arrives through newInstance, and startObserve hands it to the view model followed by
 * an empty order. setOrderBy and setSearch forward later order and search strings unchanged.
 * Tapping an item opens the drug detail screen with the bare item id.
 */
package com.milavel.medicine.ui.healthy.fragment

import android.content.Intent
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.milavel.base.basic.BaseRecyclerAdapter
import com.milavel.base.basic.BaseRecyclerFragment
import com.milavel.base.utils.SimpleToast
import com.milavel.base.utils.argument
import com.milavel.medicine.ui.account.activity.SmsLoginActivity
import com.milavel.medicine.ui.healthy.adapter.HealthyExamShopDetailAdapter
import com.milavel.medicine.ui.healthy.viewmodel.HealthyExamShopDetailViewModel
import com.milavel.medicine.ui.shop.activity.DrugDetailActivity
import com.milavel.medicine.ui.shop.bean.DrugBean

class HealthyExamShopDetailFragment : BaseRecyclerFragment<HealthyExamShopDetailViewModel, DrugBean>() {
    /**
     * Has no default value. newInstance sets it, and startObserve passes it to the view model.
     */
    private var mId: String by argument()

    override fun login() {
        SimpleToast.show("请登录")
        context?.let {
            it.startActivity(Intent(it, SmsLoginActivity::class.java))
        }
    }

    companion object {
        fun newInstance(id: String): HealthyExamShopDetailFragment {
            return HealthyExamShopDetailFragment().apply {
                mId = id
            }
        }
    }


    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    fun setOrderBy(orderby: String) {
        mViewModel?.setOrderBy(orderby)
    }

    fun setSearch(search:String) {
        mViewModel?.setSearch(search)
    }

    override fun providerVMClass(): Class<HealthyExamShopDetailViewModel>? = HealthyExamShopDetailViewModel::class.java

    /**
     * Only when isInitialized is true does it pass the id and then an empty order string. The id
     * goes first, so the view model already holds it when the order is set.
     */
    override fun startObserve() {
        super.startObserve()
        if (!isInitialized)
            return

        mViewModel?.setId(mId)
        mViewModel?.setOrderBy("")

    }

    override fun getAdapter(): BaseRecyclerAdapter<DrugBean> {
        // No header callback is registered here, unlike in the list fragment.
        return HealthyExamShopDetailAdapter(context, 2)
    }

    override fun initWidget(root: View) {
        super.initWidget(root)
    }

    /**
     * Sends model.id with no suffix, unlike the list fragment's class-dependent ids.
     */
    override fun onItemClick(model: DrugBean, position: Int) {
        mContext?.let {
            it.startActivity(
                Intent(
                    it,
                    DrugDetailActivity::class.java
                ).putExtra("param", model.id)
            )
        }
    }

    override fun getLayoutManager(): RecyclerView.LayoutManager {
        return GridLayoutManager(mContext, 2)
    }
}
