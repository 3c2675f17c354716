/*
 * Lists DoctorArticle entries from DoctorArticleViewModel after setting its type to "2". A tap
 * opens SubjectVideoDetailActivity with the entry's id as the "param" extra, the same extra
 * DoctorVideoFragment sends.
 */
package com.milavel.medicine.ui.doctor.fragment

import android.content.Intent
import com.milavel.base.basic.BaseRecyclerAdapter
import com.milavel.base.basic.BaseRecyclerFragment
import com.milavel.base.utils.SimpleToast
import com.milavel.medicine.ui.account.activity.LoginActivity
import com.milavel.medicine.ui.doctor.adapter.VideoMyAdapter
import com.milavel.medicine.ui.doctor.bean.DoctorArticle
import com.milavel.medicine.ui.doctor.viewmodel.DoctorArticleViewModel
import com.milavel.medicine.ui.subject.activity.SubjectVideoDetailActivity

class DoctorVideoMyFragment : BaseRecyclerFragment<DoctorArticleViewModel, DoctorArticle>() {


    override fun getAdapter(): BaseRecyclerAdapter<DoctorArticle> {
        return VideoMyAdapter(context)
    }

    override fun login() {
        SimpleToast.show("请登录")
        context?.run {
            startActivity(Intent(this, LoginActivity::class.java))
        }
    }

    override fun startObserve() {
        if (isInitialized()) {
            // Set before super.startObserve, so anything the base class starts there already sees
            // type "2".
            mViewModel.setType("2") //2 视频
        }
        super.startObserve()
    }

    override fun providerVMClass(): Class<DoctorArticleViewModel>? {
        return DoctorArticleViewModel::class.java
    }

    /**
     * Taps from the base class arrive here.
     */
    override fun onItemClick(model: DoctorArticle, position: Int) {
        context?.run {
            val id: String = model.id
            val intent = Intent(this, SubjectVideoDetailActivity::class.java)
            intent.putExtra("param", id)
            startActivity(intent)
        }
    }

}
