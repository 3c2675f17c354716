/*
 * Lists a user's collected subjects with CollectSubjectAdapter and opens SubjectDetailActivity for
 * a tapped item, passing its sourceId as the "param" extra. It uses the same
 * CollectSubjectViewModel as the drug and video lists. It differs from them by the fixed value "1"
 * that it gives to setId along with the stored type. When no one is logged in, login() shows a
 * toast and opens SmsLoginActivity.
 */
package com.milavel.medicine.ui.user.fragment

import android.content.Context
import android.content.Intent

import com.milavel.base.basic.BaseRecyclerAdapter
import com.milavel.base.basic.BaseRecyclerFragment
import com.milavel.base.utils.SimpleToast
import com.milavel.base.utils.argument
import com.milavel.medicine.ui.account.activity.SmsLoginActivity
import com.milavel.medicine.ui.subject.activity.SubjectDetailActivity
import com.milavel.medicine.ui.user.adapter.CollectSubjectAdapter
import com.milavel.medicine.ui.user.bean.CollectBean
import com.milavel.medicine.ui.user.viewmodel.CollectSubjectViewModel

import java.io.Serializable

class CollectSubjectListFragment : BaseRecyclerFragment<CollectSubjectViewModel, CollectBean>() {

    /**
     * Defaults to "1" rather than empty, so a fragment created without newInstance still sends "1"
     * as the type.
     */
    private var mType by argument("1")

    override fun login() {
        SimpleToast.show("请登录")
        context?.run {
            startActivity(Intent(this, SmsLoginActivity::class.java))
        }
    }

    override fun startObserve() {
        super.startObserve()
        mViewModel?.setId(mType, "1")
    }

    override fun getAdapter(): BaseRecyclerAdapter<CollectBean> {
        return CollectSubjectAdapter(context, 2)
    }

    override fun providerVMClass(): Class<CollectSubjectViewModel> {
        return CollectSubjectViewModel::class.java
    }

    override fun onItemClick(model: CollectBean, position: Int) {
        // Uses the nullable context, so a tap after the fragment has detached starts nothing.
        context?.run {
            val sourceId = model.sourceId
            val intent = Intent(this, SubjectDetailActivity::class.java)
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
         * The type lives in the arguments, so it survives fragment recreation.
         */
        fun newInstance(type: String): CollectSubjectListFragment {
            val fragment = CollectSubjectListFragment()
            fragment.mType = type
            return fragment
        }
    }
}
