/*
 * Lists the subjects linked to one id and opens SubjectDetailActivity for a tapped row, passing
 * that row's id as the "param" extra. newInstance writes the id into the fragment arguments, and
 * startObserve sends it to the view model.
 */
package com.milavel.medicine.ui.doctor.fragment

import android.content.Intent

import com.milavel.base.basic.BaseRecyclerAdapter
import com.milavel.base.basic.BaseRecyclerFragment
import com.milavel.base.utils.SimpleToast
import com.milavel.base.utils.argument
import com.milavel.medicine.ui.account.activity.SmsLoginActivity
import com.milavel.medicine.ui.doctor.adapter.DoctorSubjectAdapter
import com.milavel.medicine.ui.doctor.viewmodel.DoctorSubjectViewModel
import com.milavel.medicine.ui.subject.activity.SubjectDetailActivity
import com.milavel.medicine.ui.subject.bean.SubjectBean

class DoctorSubjectListFragment : BaseRecyclerFragment<DoctorSubjectViewModel, SubjectBean>() {

    /**
     * The argument delegate gets no default here, so the fragment needs to be built through
     * newInstance, which writes the id before any lifecycle callback.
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
        // Safe call, so nothing is sent when mViewModel is null.
        mViewModel?.setId(mId)
    }

    override fun getAdapter(): BaseRecyclerAdapter<SubjectBean> {
        return DoctorSubjectAdapter(context, 2)
    }

    override fun onItemClick(model: SubjectBean, position: Int) {
        context?.run {
            val param = model.id
            startActivity(Intent(this, SubjectDetailActivity::class.java).apply {
                putExtra("param", param)
            })
        }
    }


    override fun providerVMClass(): Class<DoctorSubjectViewModel>? {
        return DoctorSubjectViewModel::class.java
    }

    companion object {
        fun newInstance (id: String): DoctorSubjectListFragment {
            val fragment = DoctorSubjectListFragment()
            fragment.mId = id
            return fragment
        }
    }


}
