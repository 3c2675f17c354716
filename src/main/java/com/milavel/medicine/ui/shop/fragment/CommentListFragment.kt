/*
 * Shows a white recycler list of CommentBean items for one id, drawn by CommentAdapter and loaded
 * through CommentViewModel. newInstance stores the id, and startObserve passes it to the view
 * model before the base class starts observing. When login is required, login shows a toast and
 * opens SmsLoginActivity.
 */
package com.milavel.medicine.ui.shop.fragment

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.milavel.base.basic.BaseRecyclerAdapter
import com.milavel.base.basic.BaseRecyclerFragment
import com.milavel.base.utils.SimpleToast
import com.milavel.base.utils.argument
import com.milavel.medicine.ui.account.activity.SmsLoginActivity
import com.milavel.medicine.ui.shop.adapter.CommentAdapter
import com.milavel.medicine.ui.shop.bean.CommentBean
import com.milavel.medicine.ui.shop.viewmodel.CommentViewModel

class CommentListFragment : BaseRecyclerFragment<CommentViewModel, CommentBean>() {
    companion object {
        fun newInstance(id: String): CommentListFragment {
            val fragment = CommentListFragment()
            // The id is kept in the arguments, so it survives the system recreating the fragment.
            fragment.mId = id
            return fragment
        }
    }

    private var mId: String by argument("")
    override fun initWidget(root: View) {
        super.initWidget(root)

        setBgColor(Color.parseColor("#ffffff"))

        //计算topbar的高度
        val topBarHeight = resources.displayMetrics.density * 48 + QMUIDisplayHelper.getStatusBarHeight(context)
        val lp = parentView.layoutParams as ViewGroup.MarginLayoutParams
        lp.topMargin = topBarHeight.toInt()
        parentView.layoutParams = lp
    }

    override fun onItemClick(model: CommentBean, position: Int) {

    }

    override fun getAdapter(): BaseRecyclerAdapter<CommentBean> {
        return CommentAdapter(requireContext(), 2)
    }

    override fun startObserve() {
        // setId runs before super.startObserve, so the view model already holds the id when
        // observation starts.
        if (isInitialized) {
            mViewModel.setId(mId)
        }

        super.startObserve()
    }

    override fun providerVMClass(): Class<CommentViewModel> {
        return CommentViewModel::class.java
    }

    override fun login() {
        //没有登录，弹出登录界面
        SimpleToast.show("请登录")
        // If the fragment has no context, the safe call skips starting the activity.
        context?.startActivity(Intent(context, SmsLoginActivity::class.java))
    }
}
