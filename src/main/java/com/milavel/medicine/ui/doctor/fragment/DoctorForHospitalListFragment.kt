/*
 * Shows the doctors of one hospital in a recycler list, opens a doctor's detail page on tap and
 * lets a logged-in user follow or unfollow a doctor. The hospital id goes from newInstance into a
 * fragment argument, and initWidget hands it to the view model. A follow tap arrives through the
 * adapter callback focus, which checks login, shows a progress dialog and asks the view model. The
 * result comes back on focusData, whose observer closes the dialog, flips the doctor's isAttention
 * flag and redraws that row.
 */
package com.milavel.medicine.ui.doctor.fragment

import android.content.Intent
import android.view.View

import androidx.recyclerview.widget.RecyclerView

import com.milavel.base.basic.BaseRecyclerAdapter
import com.milavel.base.basic.BaseRecyclerFragment
import com.milavel.base.config.AccountHelper
import com.milavel.base.utils.SimpleToast
import com.milavel.base.utils.argument
import com.milavel.medicine.ui.account.activity.LoginActivity
import com.milavel.medicine.ui.doctor.activity.DoctorDetailActivity
import com.milavel.medicine.ui.doctor.adapter.DocotrAdapter
import com.milavel.medicine.ui.doctor.bean.DoctorBean
import com.milavel.medicine.ui.doctor.viewmodel.DoctorForHospitalViewModel

class DoctorForHospitalListFragment : BaseRecyclerFragment<DoctorForHospitalViewModel, DoctorBean>(), DocotrAdapter.Callback {

    private var mId: String? = null

    /**
     * Backed by the argument delegate with an empty-string default, and newInstance turns a null
     * id into an empty one, so this never holds null.
     */
    var hospId: String by argument("")

    override fun login() {
        SimpleToast.show("请登录")
        context?.run {
            startActivity(Intent(this, LoginActivity::class.java))
        }
    }

    fun setId(id: String) {
        this.mId = id
        mViewModel.setId(id)
    }

    override fun getAdapter(): BaseRecyclerAdapter<DoctorBean> {
        return DocotrAdapter(context, 2, this)
    }

    override fun initWidget(root: View) {
        super.initWidget(root)
        showEmpView = false
        setEnable()
        // Runs after super.initWidget and setEnable, so the view model gets the hospital id once
        // the base setup is done.
        setId(hospId)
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
        mViewModel.focusData.observe(this, androidx.lifecycle.Observer {
            dismissProgressDialog()
            // isAttention still holds the state from before the request, so "1" means the doctor
            // was followed and this reply was an unfollow, which sets the flag to "0"; "0", null
            // or any other value is treated as a new follow and becomes "1".
            if ("1" == it.isAttention) {
                SimpleToast.show("取消关注成功")
                it.isAttention = "0"
            } else {
                SimpleToast.show("关注成功")
                it.isAttention = "1"
            }
            // The row to redraw is chosen by the bean's own position_num field.
            mAdapter?.replaceItem(it.position_num, it)
        })
    }


    override fun focus(doctor: DoctorBean, pos: Int) {
        if (!checkLogin()) return
        showProgressDialog()
        mViewModel.focus(doctor, pos)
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

    override fun providerVMClass(): Class<DoctorForHospitalViewModel>? {
        return DoctorForHospitalViewModel::class.java
    }

    companion object {
        fun newInstance(hospId: String?): DoctorForHospitalListFragment {
            val fragment = DoctorForHospitalListFragment()
            fragment.hospId = hospId ?: ""
            return fragment
        }
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)


}
