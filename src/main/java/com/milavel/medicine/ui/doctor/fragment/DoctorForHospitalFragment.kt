/*
 * Lists hospitals in a pull-to-refresh list and opens a detail screen for the tapped one.
 * startObserve hands the type given to newInstance to the view model before observing the hospital
 * list, so requests made after that carry it. Each onResume shows a progress dialog and requests
 * the list, and pull-to-refresh requests it again. The observer closes the dialog, ends the
 * refresh and replaces the adapter's items with the result. Load-more is switched off, so the
 * whole list comes from one request.
 */
package com.milavel.medicine.ui.doctor.fragment

import android.content.Intent
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.milavel.base.utils.argument
import com.milavel.medicine.R
import com.milavel.medicine.config.BaseVMFragment
import com.milavel.medicine.ui.doctor.activity.HospitalDetailActivity
import com.milavel.medicine.ui.doctor.viewmodel.DoctorForHospitalViewModel
import com.milavel.medicine.ui.greenpass.adapter.GPHomeHospitalListAdapter
import com.milavel.medicine.ui.greenpass.bean.GPHospitalListBean
import com.milavel.medicine.ui.institution.activity.InstitutionDetailActivity
import com.milavel.medicine.view.NoDataView

class DoctorForHospitalFragment : BaseVMFragment<DoctorForHospitalViewModel>() {

    /**
     * Set only through newInstance before the fragment is attached, and kept in the arguments. It
     * stays "" if the fragment is created any other way.
     */
    private var mType: String by argument("")
    /**
     * Created in initWidget. The click handler reads items back through this field to get the
     * tapped hospital's id.
     */
    var hospitalListAdapter: GPHomeHospitalListAdapter? = null

    override fun initWidget(root: View) {
        super.initWidget(root)
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnRefreshListener {
            getHospitalList()
        }
        // Paging is not used here; each refresh or resume reloads the full list in one request.
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).setEnableLoadMore(false)
        requireView().findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(mContext)
        hospitalListAdapter = GPHomeHospitalListAdapter(mutableListOf()).apply {
            setEmptyView(NoDataView(mContext!!))
            setOnItemClickListener { _, _, i ->
                if (mType == "5") {
                    mContext?.apply {
                        val bean: GPHospitalListBean? = hospitalListAdapter?.getItem(i)
                        val id = bean?.id
                        val intent = Intent(this, InstitutionDetailActivity::class.java)
                        intent.putExtra("hospitalId", id)
                        startActivity(intent)
                    }
                } else {
                    mContext?.apply {
                        val bean: GPHospitalListBean? = hospitalListAdapter?.getItem(i)
                        val id = bean?.id
                        val intent = Intent(this, HospitalDetailActivity::class.java)
                        intent.putExtra("hospitalId", id)
                        startActivity(intent)
                    }
                }
            }
        }
        requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter = hospitalListAdapter
    }


    /**
     * Because the fetch is here, the list is reloaded every time the fragment returns to the
     * foreground. The progress dialog covers the wait until the observer dismisses it.
     */
    override fun onResume() {
        super.onResume()
        showProgressDialog()
        getHospitalList()
    }

    private fun getHospitalList() {
        getMViewModel().getHospSimpleList()
    }

    override fun startObserve() {
        super.startObserve()
        getMViewModel().apply {
            // The type is set before the observer is registered, so requests made after this call
            // use the fragment's type.
            setType(mType)
            hospSimpleResp.observe(this@DoctorForHospitalFragment){
                // The dialog is dismissed and the refresh finished on every result, so both the
                // onResume path and the pull-to-refresh path end here.
                dismissProgressDialog()
                requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
                hospitalListAdapter?.setList(it)
            }
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_doctor_for_hospital_layout
    }

    override fun providerVMClass(): Class<DoctorForHospitalViewModel> {
        return DoctorForHospitalViewModel::class.java
    }

    companion object {
        /**
         * Writes type through mType into the fragment's arguments, so it is still there when the
         * system recreates the fragment.
         */
        fun newInstance(type: String): DoctorForHospitalFragment {
            return DoctorForHospitalFragment().also {
                it.mType = type
            }
        }
    }
}
