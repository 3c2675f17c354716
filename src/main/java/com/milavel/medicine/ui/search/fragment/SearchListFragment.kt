/*
 * Shows search results as a recycler list driven by SearchListViewModel and forwards the view
 * model's count and doctor results to a Callback. The query is stored in the fragment and pushed
 * into the view model when observation starts and on every later setQuery. Item taps open a detail
 * screen chosen by the item's type.
 */
package com.milavel.medicine.ui.search.fragment

import android.content.Context
import android.content.Intent
import androidx.lifecycle.Observer
import com.milavel.base.basic.BaseRecyclerAdapter
import com.milavel.base.basic.BaseRecyclerFragment
import com.milavel.base.utils.SimpleToast
import com.milavel.base.utils.argument
import com.milavel.base.utils.hostCallback
import com.milavel.medicine.ui.account.activity.LoginActivity
import com.milavel.medicine.ui.search.adapter.SearchAdapter
import com.milavel.medicine.ui.search.viewmodel.SearchListViewModel
import com.milavel.medicine.ui.subject.activity.SubjectDetailActivity
import com.milavel.medicine.ui.subject.activity.SubjectVideoDetailActivity
import com.milavel.medicine.ui.subject.bean.SubjectBean

class SearchListFragment : BaseRecyclerFragment<SearchListViewModel, SubjectBean>() {

    companion object {
        /**
         * The query is held in the arguments and the callback falls back to the parent fragment,
         * so both survive the system recreating the fragment.
         */
        fun newInstance(query: String, callback: Callback): SearchListFragment {
            val f = SearchListFragment()
            f.mQuery = query
            f.mCallback = callback
            return f
        }
    }

    private var mCallback: Callback by hostCallback()

    private var mQuery: String by argument("")

    /**
     * Answers the base class's login hook with a toast and opens the login screen.
     */
    override fun login() {
        SimpleToast.show("请登录")
        context?.let {
            it.startActivity(Intent(it, LoginActivity::class.java))
        }
    }

    /**
     * Keeps the stored query in step with the view model, so a recreated fragment resumes with the
     * latest query.
     */
    fun setQuery(query: String) {
        mQuery = query
        mViewModel?.setQuery(query)
    }

    override fun startObserve() {
        super.startObserve()
        // The query is set before observers attach, so the first results match the current query.
        mViewModel?.let { vm ->
            vm.setQuery(mQuery)

            vm.countData.observe(this, Observer {
                mCallback?.callback(it)
            })

            vm.doctorData.observe(this, Observer {
                mCallback?.callback(it)
            })
        }
    }

    override fun setErrorHint(): String = ""

    override fun providerVMClass(): Class<SearchListViewModel> = SearchListViewModel::class.java

    override fun getAdapter(): BaseRecyclerAdapter<SubjectBean> =
        SearchAdapter(context, 2)

    override fun initData() {}

    override fun onItemClick(model: SubjectBean, position: Int) {
        // Type "2" opens the video detail screen and every other type opens the general detail
        // screen. Both pass the item id as the "param" extra.
        if ("2" == model.type) {
            context?.let { item(it, model) }
        } else {
            context?.let { quesiton(it, model) }
        }
    }

    /**
     * 视频
     */
    private fun item(context: Context, model: SubjectBean) {
        val intent = Intent(context, SubjectVideoDetailActivity::class.java)
        intent.putExtra("param", model.id)
        context.startActivity(intent)
    }

    /**
     * 其它
     */
    private fun quesiton(context: Context, model: SubjectBean) {
        val intent = Intent(context, SubjectDetailActivity::class.java)
        intent.putExtra("param", model.id)
        context.startActivity(intent)
    }

}
