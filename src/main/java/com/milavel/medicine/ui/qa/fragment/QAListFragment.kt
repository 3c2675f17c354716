/*
 * Shows questions, optionally filtered by a search query, and opens the detail page when one is
 * tapped. The query is kept in the arguments. setQuery stores it and forwards it to
 * QAMainViewModel, and startObserve replays it once the view model is ready. When the view model
 * reports a search count and the query is non-empty, the count is written into the header of the
 * hosting SearchCommonActivity.
 */
package com.milavel.medicine.ui.qa.fragment

import android.content.Intent
import android.text.TextUtils
import android.view.View

import androidx.lifecycle.Observer

import com.milavel.base.basic.BaseRecyclerAdapter
import com.milavel.base.basic.BaseRecyclerFragment
import com.milavel.base.utils.SimpleToast
import com.milavel.base.utils.argument
import com.milavel.medicine.ui.account.activity.SmsLoginActivity
import com.milavel.medicine.ui.qa.activity.QADetailActivity
import com.milavel.medicine.ui.qa.adapter.QAAdapter
import com.milavel.medicine.ui.qa.bean.QABean
import com.milavel.medicine.ui.qa.viewmodel.QAMainViewModel
import com.milavel.medicine.ui.search.activity.SearchCommonActivity

import java.io.Serializable

class QAListFragment: BaseRecyclerFragment<QAMainViewModel, QABean>() {

    private var mQuery: String? by argument(null)

    override fun login() {
        SimpleToast.show("请登录")
        context?.also { it.startActivity(Intent(it, SmsLoginActivity::class.java)) }
    }

    fun setQuery(query:String?){
        mQuery = query
        // Before startObserve, mViewModel may still be null; the stored query is then applied
        // later, when startObserve calls setQuery again.
        mViewModel?.setQuery(mQuery)
    }

    override fun startObserve() {
        super.startObserve()

        setQuery(mQuery)

        mViewModel?.searchCount?.observe(this, Observer {
            // The count is shown only for a non-empty query and only when the host is
            // SearchCommonActivity; for example, a count of 12 and a query x fill the two %s slots
            // with 12 and x.
            if (!TextUtils.isEmpty(mQuery)){
                if (context is SearchCommonActivity){
                    (context as SearchCommonActivity).run {
                        setCount(String.format("共找到%s条与“%s”相关的问答",it,mQuery))
                    }
                }
            }
        })
    }

    override fun initData() {
    }

    override fun providerVMClass(): Class<QAMainViewModel>?= QAMainViewModel::class.java

    override fun getAdapter(): BaseRecyclerAdapter<QABean> {
       return QAAdapter(context, 2)
    }

    override fun onItemClick(model: QABean, position: Int) {
        context?.also {
            val id = model.id
            val intent = Intent(it, QADetailActivity::class.java)
            when(id){
                // The cast chooses the putExtra overload: a null id goes in as a null
                // Serializable, and any other id goes in as a CharSequence, both under the key
                // param.
                null->intent.putExtra("param",null as Serializable?)
                else->intent.putExtra("param",id as CharSequence)
            }
            it.startActivity(intent)
        }
    }

    override fun initWidget(root: View) {
        super.initWidget(root)
    }

    companion object{
        /**
         * The query is held in the arguments, so it survives recreation by the system.
         */
        fun newInstance(query:String?): QAListFragment {
            val fragment = QAListFragment()
            fragment.mQuery = query
            return fragment
        }
    }

}
