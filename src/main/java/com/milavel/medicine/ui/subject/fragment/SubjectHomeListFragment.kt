/*
 * Shows a list of SubjectBean items through BaseRecyclerFragment, backed by a SubjectHomeViewModel
 * that is given this fragment's id once observation starts. Rows are bound by a
 * SubjectHomeAdapter. A tap routes on the item's type string to SubjectDetailActivity,
 * SubjectVideoDetailActivity, a SubjectActivity built from a QALabel, or the ask flow, which
 * checks login first. Every tap also bumps the item's click count in memory and redraws that row,
 * so the new count shows without a reload.
 */
package com.milavel.medicine.ui.subject.fragment

import android.content.Intent
import com.milavel.base.basic.BaseRecyclerAdapter
import com.milavel.base.basic.BaseRecyclerFragment
import com.milavel.base.config.AccountHelper
import com.milavel.base.utils.SimpleToast
import com.milavel.base.utils.argument
import com.milavel.medicine.ui.account.activity.SmsLoginActivity
import com.milavel.medicine.ui.qa.activity.AskActivity
import com.milavel.medicine.ui.qa.bean.QALabel
import com.milavel.medicine.ui.subject.activity.SubjectActivity
import com.milavel.medicine.ui.subject.activity.SubjectDetailActivity
import com.milavel.medicine.ui.subject.activity.SubjectVideoDetailActivity
import com.milavel.medicine.ui.subject.adapter.SubjectHomeAdapter
import com.milavel.medicine.ui.subject.bean.SubjectBean
import com.milavel.medicine.ui.subject.viewmodel.SubjectHomeViewModel

class SubjectHomeListFragment : BaseRecyclerFragment<SubjectHomeViewModel, SubjectBean>() {

    companion object {
        fun newInstance(id: String): SubjectHomeListFragment {
            val fragment = SubjectHomeListFragment()
            fragment.mId = id
            return fragment
        }
    }

    /**
     * Set only through newInstance and kept in the arguments, which survive the system
     * recreating the fragment; a fragment created another way has no mId, and startObserve
     * then throws on access.
     */
    private var mId: String by argument()

    /**
     * Hook required by the base class: shows a login prompt and opens SmsLoginActivity without
     * checking AccountHelper, unlike ask.
     */
    override fun login() {
        SimpleToast.show("请登录")
        context?.startActivity(Intent(context, SmsLoginActivity::class.java))
    }

    override fun startObserve() {
        super.startObserve()
        // Sent only after the base class's startObserve has run; if the view model is null the
        // safe call skips it and the list gets no id.
        mViewModel?.setId(mId)
    }

    override fun getAdapter(): BaseRecyclerAdapter<SubjectBean> = SubjectHomeAdapter(context,
            mode = 2
    )

    override fun onItemClick(model: SubjectBean, position: Int) {
        // Types are compared as strings; a null or unmatched type opens nothing but still gets the
        // click bump below.
        when(model.type) {
            "1" -> {
                context?.apply {
                    startActivity(Intent(this, SubjectDetailActivity::class.java).putExtra("param", model.id))
                }
            }
            "2" -> {
                context?.apply {
                    startActivity(Intent(this, SubjectVideoDetailActivity::class.java).putExtra("param", model.id))
                }
            }
            "3" -> {
                context?.apply {
                    val label = QALabel(model.id, model.title)
                    // Types "1" and "2" put the id string under "param", while type "3" puts a
                    // QALabel under the same key, so each target activity must read "param" as its
                    // own type.
                    startActivity(Intent(this, SubjectActivity::class.java).putExtra("param", label))
                }
            }
            "4" -> ask()
        }
        // Bumps the displayed count locally for every type, including "4" and unknown types; an
        // absent or non-numeric click_num counts as 0.
        model.click_num = ((model.click_num?.toIntOrNull() ?: 0) + 1).toString()
        // Rebinds only this row so the new count appears; this relies on position still pointing
        // at model.
        mAdapter?.notifyItemChanged(position)
    }

    private fun ask() {
        // The early return keeps a logged-out user from reaching AskActivity; they are sent to
        // SmsLoginActivity instead.
        if (!AccountHelper.isLogin()) {
            SimpleToast.show("请先登录")
            context?.startActivity(Intent(context, SmsLoginActivity::class.java))
            return
        }
        context?.startActivity(Intent(context, AskActivity::class.java))
    }

    override fun providerVMClass(): Class<SubjectHomeViewModel>? = SubjectHomeViewModel::class.java
}
