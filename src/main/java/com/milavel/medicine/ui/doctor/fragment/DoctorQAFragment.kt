/*
 * Shows the QA entries linked to one id in a recycler list and opens QADetailActivity for a tapped
 * entry, passing that entry's id as the "param" extra.
 */
package com.milavel.medicine.ui.doctor.fragment

import android.content.Intent

import com.milavel.base.basic.BaseRecyclerAdapter
import com.milavel.base.basic.BaseRecyclerFragment
import com.milavel.base.utils.SimpleToast
import com.milavel.base.utils.argument
import com.milavel.medicine.ui.account.activity.SmsLoginActivity
import com.milavel.medicine.ui.doctor.viewmodel.DoctorQAViewModel
import com.milavel.medicine.ui.qa.activity.QADetailActivity
import com.milavel.medicine.ui.qa.adapter.QAAdapter
import com.milavel.medicine.ui.qa.bean.QABean

class DoctorQAFragment : BaseRecyclerFragment<DoctorQAViewModel, QABean>() {

    /**
     * The argument delegate gets no default here, so newInstance has to set the id before
     * startObserve reads it.
     */
    private var mId: String by argument()

    override fun login() {
        SimpleToast.show("请登录")
        context?.run {
            startActivity(Intent(this, SmsLoginActivity::class.java))
        }
    }

    override fun startObserve() {
        super.startObserve()
        // The id reaches the view model each time startObserve runs; the safe call skips this when
        // mViewModel is null.
        mViewModel?.setId(mId)
    }

    override fun getAdapter(): BaseRecyclerAdapter<QABean> {
        return QAAdapter(context, 2)
    }

    override fun onItemClick(model: QABean, position: Int) {
        context?.run {
            val param = model.id
            startActivity(Intent(this, QADetailActivity::class.java).apply {
                putExtra("param", param)
            })
        }
    }


    override fun providerVMClass(): Class<DoctorQAViewModel>? {
        return DoctorQAViewModel::class.java
    }

    companion object {
        fun newInstance (id: String): DoctorQAFragment {
            val fragment = DoctorQAFragment()
            fragment.mId = id
            return fragment
        }
    }


}
