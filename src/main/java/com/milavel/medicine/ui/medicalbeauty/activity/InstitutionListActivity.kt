/*
 * Shows a scrollable list of medical beauty institutions with pull-to-refresh and load-more, and
 * opens a detail screen for the tapped one. initData makes the first request with false, the same
 * call pull-to-refresh makes, while load-more passes true. Results come back on two view-model
 * streams: refreshData replaces the adapter's list, and loadMoreData appends to it and ends paging
 * once a page comes back empty. A tap hands only the item's id to InstitutionDetailActivity under
 * the "param" extra.
 */
package com.milavel.medicine.ui.medicalbeauty.activity

import android.content.Intent
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.milavel.medicine.R
import com.milavel.medicine.config.BaseVMActivity
import com.milavel.medicine.ui.medicalbeauty.adapter.InstitutionListAdapter
import com.milavel.medicine.ui.medicalbeauty.bean.InstitutionItem
import com.milavel.medicine.ui.medicalbeauty.viewmodel.InstitutionViewModel
import com.milavel.medicine.view.NoDataView

class InstitutionListActivity : BaseVMActivity<InstitutionViewModel>() {
    val data = ArrayList<InstitutionItem>()
    val mAdapter = InstitutionListAdapter(ArrayList())

    override fun getContentView() = R.layout.activity_refresh_recyclerview_layout

    override fun initWidget() {
        super.initWidget()

        findViewById<QMUITopBarLayout>(R.id.topbar)?.apply {
            setTitle("医美机构列表")
            addLeftBackImageButton().apply {
                setOnClickListener {
                    finish()
                }
            }
        }

        // Each listener only starts a request; its spinner is stopped later in the matching
        // observer in startObserve, not here.
        findViewById<SmartRefreshLayout>(R.id.refreshLayout)
            .setOnRefreshListener {
                mViewModel.getInstitutionList(false)
            }
            .setOnLoadMoreListener {
                mViewModel.getInstitutionList(true)
            }

        // No header view is added to this adapter, so position indexes the data list directly.
        mAdapter.setOnItemClickListener { adapter, view, position ->
            val item = mAdapter.getItem(position)
            val intent = Intent(this, InstitutionDetailActivity::class.java)
            intent.putExtra("param", item.id)
            startActivity(intent)
        }
        // The adapter shows this while its list is empty, for example after a refresh returns no
        // institutions.
        mAdapter.setEmptyView(NoDataView(this).setText("没有发现可用的机构~"))

        findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.recyclerView).adapter = mAdapter
    }

    override fun initData() {
        super.initData()
        mViewModel.getInstitutionList(false)
    }

    override fun startObserve() {
        super.startObserve()

        mViewModel.run {
            refreshData.observe(this@InstitutionListActivity, Observer {
                findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
                // setList replaces everything, so a refresh drops every page appended earlier.
                mAdapter.setList(it)
            })

            loadMoreData.observe(this@InstitutionListActivity, Observer {
                findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore()
                mAdapter.addData(it)
                // Paging ends only on an empty page, not a short one: a last page of a single item
                // still leaves load-more on, and only the next, empty reply turns it off.
                if (it.isEmpty()) {
                    findViewById<SmartRefreshLayout>(R.id.refreshLayout).setNoMoreData(true)
                }
            })
        }
    }

    override fun providerVMClass(): Class<InstitutionViewModel>? {
        return InstitutionViewModel::class.java
    }

}
