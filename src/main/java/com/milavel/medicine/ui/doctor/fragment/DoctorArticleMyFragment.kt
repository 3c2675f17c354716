/*
 * A list screen of DoctorArticle items built on BaseRecyclerFragment, which calls back for the
 * view model class, the adapter, item clicks and login. The view model type is set to "1" before
 * observing begins, and a tapped item opens its detail screen.
 */
package com.milavel.medicine.ui.doctor.fragment

import android.content.Intent

import com.milavel.base.basic.BaseRecyclerAdapter
import com.milavel.base.basic.BaseRecyclerFragment
import com.milavel.base.utils.SimpleToast
import com.milavel.medicine.ui.account.activity.LoginActivity
import com.milavel.medicine.ui.doctor.adapter.AriticleMyAdapter
import com.milavel.medicine.ui.doctor.bean.DoctorArticle
import com.milavel.medicine.ui.doctor.viewmodel.DoctorArticleViewModel
import com.milavel.medicine.ui.subject.activity.SubjectDetailActivity

class DoctorArticleMyFragment :
    BaseRecyclerFragment<DoctorArticleViewModel, DoctorArticle>() {
    override fun login() {
        SimpleToast.show("请登录")
        // The login screen opens only while the fragment has a context.
        context?.run {
            startActivity(Intent(context,LoginActivity::class.java))
        }
    }
    override fun providerVMClass(): Class<DoctorArticleViewModel> {
        return DoctorArticleViewModel::class.java
    }

    override fun startObserve() {
        // The type is set before super.startObserve, so the base starts observing with it already
        // in place.
        if (isInitialized()) {
            mViewModel.setType("1")
        }
        super.startObserve()
    }

    override fun getAdapter(): BaseRecyclerAdapter<DoctorArticle> {
        return AriticleMyAdapter(context)
    }

    override fun onItemClick(model: DoctorArticle, position: Int) {
        context?.run {
            val id = model.id
            startActivity(Intent(context, SubjectDetailActivity::class.java).apply {
                // The detail screen receives the article id under the "param" extra.
                putExtra("param", id)
            })
        }
    }
}
