/*
 * Lists the comments for one subject in a recycler built on the base fragment. The subject id is
 * read from the arguments and is given to SubjectCommentViewModel in startObserve, after the base
 * setup. The comment callback comes from the host and is used both by the adapter and for item
 * taps. Login shows a toast and opens SMS login.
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
import com.milavel.medicine.ui.subject.activity.CommentCallback
import com.milavel.medicine.ui.subject.adapter.SubjectCommentAdapter
import com.milavel.medicine.ui.subject.bean.SubjectCommentBean
import com.milavel.medicine.ui.subject.viewmodel.SubjectCommentViewModel

class SubjectCommentListFragment: BaseRecyclerFragment<SubjectCommentViewModel, SubjectCommentBean>() {

    private var mId: String by argument("")

    override fun login() {
        SimpleToast.show("请登录")
        context?.also { it.startActivity(Intent(it, SmsLoginActivity::class.java)) }
    }

    override fun startObserve() {
        super.startObserve()
        // This comes after super.startObserve; a null mViewModel means the id is never set.
        mViewModel?.setId(mId)
    }

    override fun providerVMClass(): Class<SubjectCommentViewModel>?= SubjectCommentViewModel::class.java

    override fun getAdapter(): BaseRecyclerAdapter<SubjectCommentBean> {
        return SubjectCommentAdapter(context, 2, mCallback)
    }

    override fun onItemClick(model: SubjectCommentBean, position: Int) {
        // The id of the tapped comment is passed as both arguments of the callback.
        mCallback?.callback(model.id,model.id)
    }

    private var mCallback: CommentCallback by hostCallback()

    override fun initWidget(root: View) {
        super.initWidget(root)
    }


    companion object{
        /**
         * The id lives in the arguments and the callback falls back to the activity, so a
         * recreated fragment keeps both.
         */
        fun newInstance(id: String, callback: CommentCallback): SubjectCommentListFragment {
            val fragment = SubjectCommentListFragment()
            fragment.mId = id
            fragment.mCallback = callback
            return fragment
        }
    }

}
