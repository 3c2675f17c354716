/*
 * Lists the answers for one question in a recycler, using the base fragment's list handling and
 * view model. The question id and the uid are read from the arguments, and the callback comes from
 * the host. startObserve hands the id to AnswerViewModel only after the base setup has run. The
 * adapter receives the callback and the uid. Tapping an answer does nothing, and login shows a
 * toast and then opens SMS login.
 */
package com.milavel.medicine.ui.qa.fragment

import android.content.Intent
import android.view.View

import com.milavel.base.basic.BaseRecyclerAdapter
import com.milavel.base.basic.BaseRecyclerFragment
import com.milavel.base.utils.SimpleToast
import com.milavel.base.utils.argument
import com.milavel.base.utils.hostCallback
import com.milavel.medicine.ui.account.activity.SmsLoginActivity
import com.milavel.medicine.ui.qa.activity.Callback
import com.milavel.medicine.ui.qa.adapter.AnswerAdapter
import com.milavel.medicine.ui.qa.bean.AnswerBean
import com.milavel.medicine.ui.qa.viewmodel.AnswerViewModel

class AnswerListFragment: BaseRecyclerFragment<AnswerViewModel, AnswerBean>() {

    private var mId: String by argument("")

    override fun login() {
        SimpleToast.show("请登录")
        context?.also { it.startActivity(Intent(it, SmsLoginActivity::class.java)) }
    }

    override fun startObserve() {
        super.startObserve()
        // This runs after super.startObserve so the base setup comes first; if mViewModel is null,
        // the id is never passed on.
        mViewModel?.setId(mId)
    }

    override fun providerVMClass(): Class<AnswerViewModel>?= AnswerViewModel::class.java

    override fun getAdapter(): BaseRecyclerAdapter<AnswerBean> {
        // The adapter takes mCallback and mUID when it is created, so both must already resolve
        // here; 2 is passed through to AnswerAdapter unchanged.
        return AnswerAdapter(context, 2, mCallback, mUID)
    }

    override fun onItemClick(model: AnswerBean, position: Int) {

    }

    private var mCallback: Callback by hostCallback()

    private var mUID: String by argument("")

    override fun initWidget(root: View) {
        super.initWidget(root)
    }


    companion object{
        /**
         * The id and uid are kept in the arguments, and the callback falls back to the activity,
         * so the system can recreate the fragment.
         */
        fun newInstance(id: String, callback: Callback, uid: String): AnswerListFragment {
            val fragment = AnswerListFragment()
            fragment.mId = id
            fragment.mCallback = callback
            fragment.mUID = uid
            return fragment
        }
    }



}
