/*
 * Lists doctors in a recycler list, opens a doctor's detail page on tap and lets a logged-in user
 * follow or unfollow a doctor. A name kept in the fragment arguments goes to the adapter when it
 * is built and to the view model in initWidget. Following is a round trip: focus checks login and
 * shows a progress dialog, the view model runs the request, and the focusData observer closes the
 * dialog, flips isAttention between "1" and "0" and replaces that row in the adapter.
 */
package com.milavel.medicine.ui.doctor.fragment

import android.content.Intent
import android.view.View

import com.milavel.base.basic.BaseRecyclerAdapter
import com.milavel.base.basic.BaseRecyclerFragment
import com.milavel.base.config.AccountHelper
import com.milavel.base.utils.SimpleToast
import com.milavel.base.utils.argument
import com.milavel.medicine.ui.account.activity.LoginActivity
import com.milavel.medicine.ui.doctor.activity.DoctorDetailActivity
import com.milavel.medicine.ui.doctor.adapter.DocotrAdapter
import com.milavel.medicine.ui.doctor.bean.DoctorBean
import com.milavel.medicine.ui.doctor.viewmodel.DoctorViewModel

class DoctorListFragment : BaseRecyclerFragment<DoctorViewModel, DoctorBean>(), DocotrAdapter.Callback {

    private var mId: String? = null

    private var mName: String by argument("")

    override fun login() {
        SimpleToast.show("请登录")
        context?.run {
            startActivity(Intent(this, LoginActivity::class.java))
        }
    }

    fun setId(id: String) {
        this.mId = id
        // Uses a safe call, so an id given while mViewModel is null is kept only in mId and never
        // reaches the view model.
        mViewModel?.setId(id)
    }

    override fun getAdapter(): BaseRecyclerAdapter<DoctorBean> {
        // The name is copied into the adapter when it is created, so later changes to mName do not
        // reach an existing adapter.
        return DocotrAdapter(context, 2, this).apply {
            name = mName
        }
    }

    override fun initWidget(root: View) {
        super.initWidget(root)
        mViewModel?.setName(mName)
    }

    override fun onItemClick(model: DoctorBean, position: Int) {
        context?.run {
            val param = model.id
            startActivity(Intent(this, DoctorDetailActivity::class.java).apply {
                putExtra("param", param)
            })
        }
    }

    override fun startObserve() {
        super.startObserve()
        // focusData is watched only if isInitialized() returns true at the moment startObserve
        // runs; otherwise no follow result is handled by this fragment.
        if (isInitialized()) {
            mViewModel.focusData.observe(this, androidx.lifecycle.Observer {
                dismissProgressDialog()
                // The flag still shows the state from before the request, so "1" is read as a
                // finished unfollow and set to "0", while "0" or any other value is read as a
                // follow and set to "1".
                if ("1" == it.isAttention) {
                    SimpleToast.show("取消关注成功")
                    it.isAttention = "0"
                } else {
                    SimpleToast.show("关注成功")
                    it.isAttention = "1"
                }
                mAdapter?.replaceItem(it.position_num, it)
            })
        }
    }


    override fun focus(doctor: DoctorBean, pos: Int) {
        if (!checkLogin()) return
        showProgressDialog()
        mViewModel?.focus(doctor, pos)
    }

    private fun checkLogin(): Boolean {
        if (!AccountHelper.isLogin()) {
            SimpleToast.show("请登录")
            context?.run {
                startActivity(Intent(this, LoginActivity::class.java))
            }
            return false
        }
        return true
    }


    override fun providerVMClass(): Class<DoctorViewModel>? {
        return DoctorViewModel::class.java
    }

    companion object {
        /**
         * The name is kept in the arguments, so it is restored if the system recreates the
         * fragment without calling this factory.
         */
        fun newInstance(name: String): DoctorListFragment {
            val fragment = DoctorListFragment()
            fragment.mName = name
            return fragment
        }
    }


}
