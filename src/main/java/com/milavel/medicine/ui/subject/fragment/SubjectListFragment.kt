/*
 * Shows a list of SubjectBean items through BaseRecyclerFragment, backed by a SubjectViewModel
 * that is fed an id and a search query kept as fragment arguments. Each factory sets only one of
 * the two, so the other keeps its default: "" for the id, null for the query. startObserve pushes
 * both values to the view model, and setQuery can change the query later. A tap opens
 * SubjectVideoDetailActivity for type "2" and SubjectDetailActivity for any other type, with no
 * click counting.
 */
package com.milavel.medicine.ui.subject.fragment

import android.content.Intent
import androidx.fragment.app.Fragment
import com.milavel.base.basic.BaseRecyclerAdapter
import com.milavel.base.basic.BaseRecyclerFragment
import com.milavel.base.utils.SimpleToast
import com.milavel.base.utils.argument
import com.milavel.medicine.ui.account.activity.SmsLoginActivity
import com.milavel.medicine.ui.subject.activity.SubjectDetailActivity
import com.milavel.medicine.ui.subject.activity.SubjectVideoDetailActivity
import com.milavel.medicine.ui.subject.adapter.SubjectAdapter
import com.milavel.medicine.ui.subject.bean.SubjectBean
import com.milavel.medicine.ui.subject.viewmodel.SubjectViewModel

class SubjectListFragment : BaseRecyclerFragment<SubjectViewModel, SubjectBean>() {

    companion object {
        fun show(query: String): SubjectListFragment {
            val fragment = SubjectListFragment()
            fragment.mQuery = query
            return fragment
        }

        /**
         * Declared as returning Fragment, so callers must cast to SubjectListFragment to reach
         * setQuery.
         */
        fun newInstance(id: String): Fragment {
            val fragment = SubjectListFragment()
            fragment.mId = id
            return fragment
        }
    }

    private var mId by argument("")
    private var mQuery: String? by argument(null)

    override fun login() {
        SimpleToast.show("请登录")
        context?.startActivity(Intent(context, SmsLoginActivity::class.java))
    }

    /**
     * The argument is written as well, so if the view model is still null the query is not lost
     * and is sent when startObserve runs.
     */
    fun setQuery(query: String) {
        mQuery = query
        mViewModel?.setQuery(query)
    }

    override fun startObserve() {
        super.startObserve()
        mViewModel?.setId(mId)
        // A null query, as left by newInstance, is sent as an empty string.
        mViewModel?.setQuery(mQuery ?: "")
    }

    override fun getAdapter(): BaseRecyclerAdapter<SubjectBean> {
        return SubjectAdapter(
                context,
                mode = 2
        )
    }

    override fun onItemClick(model: SubjectBean, position: Int) {
       // A null or unknown type falls to the else branch and opens SubjectDetailActivity.
       if ("2" == model.type) {
          context?.apply {
              startActivity(Intent(this, SubjectVideoDetailActivity::class.java).putExtra("param", model.id))
          }
       } else {
           context?.apply {
               startActivity(Intent(this, SubjectDetailActivity::class.java).putExtra("param", model.id))
           }
       }
    }

    override fun providerVMClass(): Class<SubjectViewModel>? = SubjectViewModel::class.java
}
