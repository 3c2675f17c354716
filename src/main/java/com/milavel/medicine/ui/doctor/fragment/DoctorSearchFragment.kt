/*
 * Shows doctor results for a search query and, when the host is SearchCommonActivity, reports the
 * result count to it. The query lives in the fragment arguments. newInstance sets it, setQuery can
 * replace it later, and startObserve sends it to the view model. The view model's searchCount
 * value then drives the count text.
 */
package com.milavel.medicine.ui.doctor.fragment

import android.content.Intent
import android.text.TextUtils

import androidx.lifecycle.Observer

import com.milavel.base.basic.BaseRecyclerAdapter
import com.milavel.base.basic.BaseRecyclerFragment
import com.milavel.base.utils.SimpleToast
import com.milavel.base.utils.argument
import com.milavel.medicine.ui.account.activity.SmsLoginActivity
import com.milavel.medicine.ui.doctor.activity.DoctorDetailActivity
import com.milavel.medicine.ui.doctor.adapter.DocotrSearchAdapter
import com.milavel.medicine.ui.doctor.bean.DoctorBean
import com.milavel.medicine.ui.doctor.viewmodel.DoctorSearchViewModel
import com.milavel.medicine.ui.search.activity.SearchCommonActivity

class DoctorSearchFragment : BaseRecyclerFragment<DoctorSearchViewModel, DoctorBean>() {

    private var mQuery: String by argument("")

    override fun login() {
        SimpleToast.show("请登录")
        context?.run {
            startActivity(Intent(this, SmsLoginActivity::class.java))
        }
    }

    /**
     * Left empty, so in this class the query reaches the view model only through startObserve and
     * setQuery.
     */
    override fun initData() {

    }

    fun setQuery(query: String) {
        this.mQuery = query
        // Before the view model is ready only mQuery changes, and startObserve later sends the
        // stored value, so a query set early is kept.
        if (isInitialized()) mViewModel.setQuery(mQuery)
    }

    override fun startObserve() {
        super.startObserve()
        mViewModel?.setQuery(mQuery)
        mViewModel?.searchCount?.observe(this, Observer {
            // Skipped for an empty query or for any other host. The format puts the count first
            // and the query second, so a count of 5 for the query "abc" fills the placeholders
            // with 5 and then abc.
            if (!TextUtils.isEmpty(mQuery) && context is SearchCommonActivity) {
                (context as SearchCommonActivity).setCount(
                    String.format(
                        "共找到%s条与“%s”相关的问答",
                        it,
                        mQuery
                    )
                )
            }
        })
    }

    override fun getAdapter(): BaseRecyclerAdapter<DoctorBean> {
        return DocotrSearchAdapter(context, 2)
    }

    override fun onItemClick(model: DoctorBean, position: Int) {
        context?.run {
            val param = model.id
            startActivity(Intent(this, DoctorDetailActivity::class.java).apply {
                putExtra("param", param)
            })
        }
    }



    override fun providerVMClass(): Class<DoctorSearchViewModel>? {
        return DoctorSearchViewModel::class.java
    }

    companion object {
        fun newInstance(query: String): DoctorSearchFragment {
            val fragment = DoctorSearchFragment()
            fragment.mQuery = query
            return fragment
        }
    }


}
