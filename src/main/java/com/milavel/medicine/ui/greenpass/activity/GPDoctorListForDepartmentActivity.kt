/*
 * Shows the doctors of one department, given as a serialized bean under "param". The first page
 * loads in initData. Pull-to-refresh reloads the first page and load-more requests the next one
 * through the view model. The two LiveData results either replace or extend the adapter's list.
 * Tapping a doctor opens the doctor detail screen with that doctor's id.
 */
package com.milavel.medicine.ui.greenpass.activity

import com.milavel.base.utils.setBackgroundDividerEnabled
import android.content.Intent
import android.os.Bundle

import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager

import com.milavel.medicine.R
import com.milavel.medicine.config.BaseVMActivity
import com.milavel.medicine.ui.doctor.activity.DoctorDetailActivity
import com.milavel.medicine.ui.greenpass.adapter.GPHomeDoctorListAdapter
import com.milavel.medicine.ui.greenpass.bean.GPDepAdsBean
import com.milavel.medicine.ui.greenpass.viewmodel.GPViewModel
import com.milavel.medicine.view.NoDataView

import kotlinx.android.synthetic.main.activity_refresh_recyclerview_layout.*

/**
 * 按科室查询相关医生列表
 */
class GPDoctorListForDepartmentActivity : BaseVMActivity<GPViewModel>() {

    var doctorAdapter: GPHomeDoctorListAdapter? = null
    // Set only in initBundle; later code dereferences it with !! because a null value makes
    // initBundle return false.
    var depBean: GPDepAdsBean ?= null

    override fun initBundle(bundle: Bundle?): Boolean {
        // A missing or null "param" gives null here, and false is then returned without calling
        // super.
        depBean = bundle?.getSerializable("param") as GPDepAdsBean?
        if(depBean == null){
            return false
        }

        return super.initBundle(bundle)
    }

    override fun initWidget() {
        super.initWidget()
        topbar.run {
            setTitle(depBean!!.name)
            setBackgroundDividerEnabled(false)
            addLeftBackImageButton().setOnClickListener{finish()}
        }

        refreshLayout.run {
            // Refresh asks for the first page (isMore false) and load-more asks for the next page.
            setOnRefreshListener { getDoctorList(false) }
            setOnLoadMoreListener { getDoctorList(true) }
        }

        recyclerView.layoutManager = LinearLayoutManager(this)
        doctorAdapter = GPHomeDoctorListAdapter(mutableListOf())
        doctorAdapter?.setEmptyView(NoDataView(this))
        doctorAdapter?.setOnItemClickListener { _, _, position ->
            doctorAdapter!!.data[position].run {
                startActivity(Intent(this@GPDoctorListForDepartmentActivity,DoctorDetailActivity::class.java).apply {
                    putExtra("param",id)
                    putExtra("isOffLine",false)
                })
            }
        }
        recyclerView.adapter = doctorAdapter
    }

    override fun initData() {
        super.initData()
        getDoctorList(false)
    }

    private fun getDoctorList(isMore : Boolean){
        // Only the department id is set here; the five remaining arguments are passed as empty
        // strings.
        mViewModel.getGpDoctorList(isMore,depBean!!.id, "","","","","")
    }

    override fun startObserve() {
        super.startObserve()
        // A refresh result replaces the whole list and scrolls back to the top.
        mViewModel.refreshData.observe(this, Observer { doctorList ->
            refreshLayout.finishRefresh()
            doctorAdapter?.setList(doctorList)
            recyclerView.smoothScrollToPosition(0)
        })

        mViewModel.loadMoreData.observe(this, Observer { doctorList ->
            refreshLayout.finishLoadMore()
            // A load-more result is appended, and an empty page marks the layout as having no more
            // data to load.
            doctorAdapter?.addData(doctorList!!)
            if(doctorList!!.isEmpty()){
                refreshLayout.setNoMoreData(true)
            }
        })
    }

    override fun getContentView(): Int = R.layout.activity_refresh_recyclerview_layout

    override fun providerVMClass(): Class<GPViewModel> = GPViewModel::class.java
}
