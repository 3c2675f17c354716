/*
 * Shows diseases from HealthyDiseaseViewModel in a two-column grid on a light grey background.
 * Tapping one opens the disease detail screen with that item's id. This class only supplies
 * BaseRecyclerFragment with the adapter, the grid, the view model class, and the click and login
 * handling.
 */
package com.milavel.medicine.ui.healthy.fragment

import kotlinx.android.synthetic.main.fragment_base_recycler.*
import android.content.Intent
import android.graphics.Color
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import com.hyphenate.util.DensityUtil
import com.milavel.base.basic.BaseRecyclerAdapter
import com.milavel.base.basic.BaseRecyclerFragment
import com.milavel.base.utils.SimpleToast
import com.milavel.medicine.ui.account.activity.LoginActivity
import com.milavel.medicine.ui.healthy.activity.HealthDiseaseDetailActivity
import com.milavel.medicine.ui.healthy.adapter.HealthyDiseaseAdapter
import com.milavel.medicine.ui.healthy.bean.HealthyDiseaseBean
import com.milavel.medicine.ui.healthy.viewmodel.HealthyDiseaseViewModel

class HealthyDiseaseFragment: BaseRecyclerFragment<HealthyDiseaseViewModel, HealthyDiseaseBean>() {

    override fun getAdapter(): BaseRecyclerAdapter<HealthyDiseaseBean> {
        return HealthyDiseaseAdapter(context, 0)
    }

    override fun startObserve() {
        super.startObserve()
        // Nothing is observed here beyond what the base class sets up.
        mViewModel?.also {

        }
    }

    override fun initWidget(root: View) {
        super.initWidget(root)
        // parseColor reads the eight-digit form as alpha followed by RGB.
        parentView.setBackgroundColor(Color.parseColor("#FFF4F4F4"))
        recyclerView?.apply {
            // Adds 10dp of padding at the top and right, converted to pixels for the device
            // density; the left and bottom stay at 0.
            setPadding(0,DensityUtil.dip2px(context,10f),DensityUtil.dip2px(context,10f),0)
            layoutManager = GridLayoutManager(context, 2)
        }
    }

    override fun onItemClick(model: HealthyDiseaseBean, position: Int) {
        context?.also {
            val id = model.id
            val intent = Intent(it, HealthDiseaseDetailActivity::class.java)
            // Uses the same "param" key that HealthInstitutionListFragment uses when opening a
            // disease detail screen.
            intent.putExtra("param",id)
            it.startActivity(intent)
        }
    }

    override fun providerVMClass(): Class<HealthyDiseaseViewModel> = HealthyDiseaseViewModel::class.java

    override fun login() {
        SimpleToast.show("请登录")
        // Shows a login prompt, then opens the login screen if the fragment still has a context.
        context?.startActivity(Intent(context, LoginActivity::class.java))
    }

    companion object{

        fun newInstance(): HealthyDiseaseFragment{
            return HealthyDiseaseFragment()
        }
    }


}
