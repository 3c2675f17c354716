package com.milavel.medicine.ui.doctor.fragment

import android.content.Intent
import android.graphics.Color
import android.view.View

import com.milavel.base.basic.BaseRecyclerAdapter
import com.milavel.base.basic.BaseRecyclerFragment
import com.milavel.base.utils.SimpleToast
import com.milavel.base.utils.argument
import com.milavel.medicine.ui.account.activity.SmsLoginActivity
import com.milavel.medicine.ui.doctor.viewmodel.DoctorCommentViewModel
import com.milavel.medicine.ui.shop.adapter.CommentAdapter
import com.milavel.medicine.ui.shop.bean.CommentBean

class DoctorCommentFragment :
    BaseRecyclerFragment<DoctorCommentViewModel, CommentBean>() {

    override fun login() {
        SimpleToast.show("请登录")
        context?.run {
            startActivity(Intent(context,SmsLoginActivity::class.java))
        }
    }

    /**
     * Kept in the arguments, so the fragment must be built through newInstance; otherwise
     * reading mId throws.
     */
    private var mId by argument<String>()

    override fun startObserve() {
        // Here the id is assigned after super.startObserve, so whatever super starts runs before
        // id is set.
        super.startObserve()
        mViewModel?.setId(mId)
    }

    override fun getAdapter(): BaseRecyclerAdapter<CommentBean> {
        return CommentAdapter(requireContext(), 2)
    }

    override fun initWidget(root: View) {
        super.initWidget(root)
        setBgColor(Color.parseColor("#ffffff"))
    }

    override fun onItemClick(model: CommentBean, position: Int) {}

    /**
     * This is the only shown path that sets mId. The value is held in the arguments, so it
     * survives the system recreating the fragment.
     */
    companion object {
        fun newInstance(id:String)= DoctorCommentFragment().apply {
            mId = id
        }
    }

    override fun providerVMClass(): Class<DoctorCommentViewModel> {
        return DoctorCommentViewModel::class.java
    }
}
