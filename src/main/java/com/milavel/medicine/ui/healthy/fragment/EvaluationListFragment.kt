/*
 * Shows evaluation items from EvaluationViewModel in a three-column grid, limited to an id passed
 * in the fragment arguments. The view model gets the id when observation starts, and the list
 * refreshes every time the fragment resumes. When login is needed, it shows a prompt and opens the
 * SMS login screen.
 */
package com.milavel.medicine.ui.healthy.fragment

import kotlinx.android.synthetic.main.fragment_base_recycler.*
import android.content.Intent
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import com.milavel.base.basic.BaseRecyclerAdapter
import com.milavel.base.basic.BaseRecyclerFragment
import com.milavel.base.utils.SimpleToast
import com.milavel.base.utils.argument
import com.milavel.medicine.ui.account.activity.SmsLoginActivity
import com.milavel.medicine.ui.healthy.adapter.EvaluationAdapter
import com.milavel.medicine.ui.healthy.bean.Evaluation
import com.milavel.medicine.ui.healthy.viewmodel.EvaluationViewModel

/** 健康 - 体质测试*/
class EvaluationListFragment: BaseRecyclerFragment<EvaluationViewModel, Evaluation>() {

    override fun getAdapter(): BaseRecyclerAdapter<Evaluation> {
        return EvaluationAdapter(context, 0)
    }

    override fun initWidget(root: View) {
        super.initWidget(root)
        // Runs after super.initWidget, so the base class has finished its setup first; the
        // null-safe call skips the layout manager if the view is absent.
        recyclerView?.apply {
            layoutManager = GridLayoutManager(context, 3)
        }
    }

    /**
     * Taps on evaluation items are ignored.
     */
    override fun onItemClick(model: Evaluation, position: Int) {
    }

    override fun providerVMClass(): Class<EvaluationViewModel> = EvaluationViewModel::class.java

    override fun login() {
        SimpleToast.show("请登录")
        context?.startActivity(Intent(context, SmsLoginActivity::class.java))
    }

    /**
     * Holds an empty string unless newInstance has set an id.
     */
    private var mId by argument("")
    override fun startObserve() {
        super.startObserve()
        // The view model has its id from this point on; the refresh started in onResume uses it.
        mViewModel.setId(mId)
    }


    override fun onResume() {
        super.onResume()
        // Refreshes on every resume, including the first one, so the list is current whenever the
        // user returns to it.
        onRefreshing()
    }

    companion object{

        /**
         * The id lives in the fragment arguments.
         */
        fun newInstance(id:String): EvaluationListFragment{
            val fragment = EvaluationListFragment()
            fragment.mId = id
            return fragment
        }
    }


}
