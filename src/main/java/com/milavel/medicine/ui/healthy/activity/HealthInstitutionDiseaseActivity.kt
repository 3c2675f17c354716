/*
 * Shows a two-column grid of health management institutions under a header grid of diseases, both
 * loaded through the view model. getData fetches the institutions and, on a refresh, the disease
 * list too, and the observers push each result into its adapter. Clicking an institution with role
 * 5 asks the view model for authorisation and routes by the returned did. Other institutions open
 * HealthyAuthActivity with their authUrl, and onError handles two authorisation error codes.
 * currentIndex carries the clicked position from the click handler to onError.
 */
package com.milavel.medicine.ui.healthy.activity

import com.milavel.base.utils.setBackgroundDividerEnabled
import android.content.Intent
import android.view.LayoutInflater
import android.view.View

import androidx.lifecycle.Observer
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.milavel.base.basic.BaseRecyclerAdapter
import com.milavel.base.bean.ErrorBean
import com.milavel.medicine.R
import com.milavel.medicine.config.BaseVMActivity
import com.milavel.medicine.ui.healthy.adapter.HealthyDiseaseAdapter
import com.milavel.medicine.ui.healthy.adapter.HealthyInstituionListAdapter
import com.milavel.medicine.ui.healthy.bean.HealthyDiseaseBean
import com.milavel.medicine.ui.healthy.viewmodel.HeathyInstitutionDiseaseViewModel
import com.milavel.medicine.view.NoDataView

import kotlinx.android.synthetic.main.activity_refresh_recyclerview_layout.*

class HealthInstitutionDiseaseActivity :
    BaseVMActivity<HeathyInstitutionDiseaseViewModel>() {

    var mAdapter = HealthyInstituionListAdapter(arrayListOf())
    var adapterDisease: BaseRecyclerAdapter<HealthyDiseaseBean>? = null
    private lateinit var recyclerDisease: RecyclerView
    // Backs the disease header clicks; each diseaseData result replaces it, so click positions
    // match the adapter contents.
    private var listDisease: ArrayList<HealthyDiseaseBean> = arrayListOf()
    // Set on every institution click and read by onError for code 10114; it stays -1 until the
    // first click.
    private var currentIndex = -1

    override fun getContentView(): Int {
        return R.layout.activity_refresh_recyclerview_layout
    }

    override fun initWidget() {
        super.initWidget()
        topbar.apply {
            setBackgroundDividerEnabled(true)
            setTitle("健康管理机构")
            addLeftBackImageButton().setOnClickListener { finish() }
        }
        // Load more is switched off here, so only pull-to-refresh calls getData, always with
        // false.
        refreshLayout
            .setOnRefreshListener { getData(false) }
            .setEnableLoadMore(false)
            .setOnLoadMoreListener { getData(true) }
        recyclerView.layoutManager = GridLayoutManager(this, 2)
        mAdapter.setEmptyView(NoDataView(this).setText("暂无机构~"))
        mAdapter.setOnItemClickListener { adapter, view, position ->
            currentIndex = position
            // Role 5 institutions go through the authorisation request, whose result arrives in
            // healthAuth or onError; others open the auth page directly with the item's authUrl.
            if (mAdapter.data[position].role == 5) {
                showProgressDialog()
                mViewModel.getAuth("1")
            } else {
                startActivity(Intent(
                    this,
                    HealthyAuthActivity::class.java
                ).apply {
                    putExtra("param", mAdapter.data[currentIndex].authUrl)
                })
            }
        }
        adapterDisease =
            HealthyDiseaseAdapter(this, 0)
        adapterDisease!!.setOnItemClickListener { position, _ ->
            startActivity(Intent(this, HealthDiseaseDetailActivity::class.java).apply {
                putExtra("param", listDisease[position].id)
            })
        }
        // The disease grid sits in a header view of the institution adapter, so both lists scroll
        // together in one RecyclerView.
        val headerView: View =
            LayoutInflater.from(this).inflate(R.layout.item_health_institution_disease, null)
        recyclerDisease = headerView.findViewById<RecyclerView>(R.id.recyclerDisease).also {
            it.adapter = adapterDisease
        }
        mAdapter.addHeaderView(headerView)
        recyclerView.adapter = mAdapter
    }

    override fun initData() {
        super.initData()
        getData(false)
    }

    override fun startObserve() {
        super.startObserve()
        mViewModel.apply {
            refreshData.observe(this@HealthInstitutionDiseaseActivity, Observer {
                refreshLayout.finishRefresh()
                mAdapter.setList(it)
            })
            loadMoreData.observe(this@HealthInstitutionDiseaseActivity, Observer {
                refreshLayout.finishLoadMore()
                mAdapter.addData(it)
                // An empty page marks the end of the data, so no further load-more is offered.
                if (it.isEmpty()) {
                    refreshLayout.setNoMoreData(true)
                }
            })
            diseaseData.observe(this@HealthInstitutionDiseaseActivity, Observer {
                listDisease = it as ArrayList<HealthyDiseaseBean>
                adapterDisease!!.resetItem(listDisease)
            })
            healthAuth.observe(this@HealthInstitutionDiseaseActivity, Observer {
                dismissProgressDialog()
                // A did of "0" opens HealthyManageActivity; any other did opens
                // HealthyManagerDetailActivity with that did as "param".
                if (it.did == "0") {
                    startActivity(Intent(this@HealthInstitutionDiseaseActivity, HealthyManageActivity::class.java))
                } else {
                    val did = it.did
                    startActivity(Intent(
                        this@HealthInstitutionDiseaseActivity,
                        HealthyManagerDetailActivity::class.java
                    ).apply {
                        putExtra("param", did)
                    })
                }
            })
        }
    }

    override fun onError(error: ErrorBean) {
        super.onError(error)
        // Only errors from the authorisation request are routed here. For 10114 the auth page
        // opens for the institution stored in currentIndex, and codes other than these two get
        // only the base handling.
        if (error.type == HeathyInstitutionDiseaseViewModel.TYPE_HEALTH_AUTH) {
            when (error.code) {
                10114 -> {
                    startActivity(Intent(
                        this,
                        HealthyAuthActivity::class.java
                    ).apply {
                        putExtra("param", mAdapter.data[currentIndex].authUrl)
                    })
                }
                10145 -> {
                    startActivity(Intent(this, CheckAllocationActivity::class.java))
                }
            }
        }
    }

    private fun getData(isMore: Boolean) {
        mViewModel.getHealthInstitions(isMore)
        // A refresh also reloads the disease header, while loading more fetches institutions only.
        if (!isMore) {
            mViewModel?.healthyDisease()
        }
    }

    override fun providerVMClass(): Class<HeathyInstitutionDiseaseViewModel> {
        return HeathyInstitutionDiseaseViewModel::class.java
    }
}
