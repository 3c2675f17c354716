/*
 * Shows the doctors of one hospital as a single, non-refreshable list and opens a detail screen
 * when a doctor is tapped. The hospital id read in initBundle is the only request argument.
 * initData shows a progress dialog and asks the view model for the list. The doctorList observer
 * dismisses that dialog and installs a new adapter.
 */
package com.milavel.medicine.ui.medicalbeauty.activity

import android.content.Intent
import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.milavel.medicine.R
import com.milavel.medicine.config.BaseVMActivity
import com.milavel.medicine.ui.medicalbeauty.adapter.BeauticianDoctorListAdapter
import com.milavel.medicine.ui.medicalbeauty.viewmodel.BeautyDoctorViewModel

class BeautyDoctorListActivity : BaseVMActivity<BeautyDoctorViewModel>() {
    var hospId: String = ""
    /**
     * A missing or empty "param" extra makes this return false before the base class sees the
     * bundle.
     */
    override fun initBundle(bundle: Bundle?): Boolean {
        hospId = bundle?.getString("param") ?: ""
        if (hospId.isEmpty()) {
            return false
        }
        return super.initBundle(bundle)
    }

    override fun getContentView(): Int {
        return R.layout.activity_refresh_recyclerview_layout
    }

    override fun initWidget() {
        super.initWidget()
        findViewById<QMUITopBarLayout>(R.id.topbar)?.let { bar ->
            bar.setTitle("医师列表")
            bar.addLeftBackImageButton()
                .setOnClickListener {
                    finish()
                }
        }
        // Pull-to-refresh and load-more are both off, so the list holds only what one
        // getDoctorList call returns.
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).setEnableRefresh(false)
            .setEnableLoadMore(false)
        findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(this)
    }

    override fun initData() {
        super.initData()
        showProgressDialog()
        mViewModel.getDoctorList(hospId)
    }

    override fun startObserve() {
        super.startObserve()
        mViewModel.doctorList.observe(this) {
            dismissProgressDialog()
            // Every emission replaces the adapter with a fresh one built on a mutable copy of the
            // emitted list.
            findViewById<RecyclerView>(R.id.recyclerView).adapter = BeauticianDoctorListAdapter(it.toMutableList()).also {
                it.setOnItemClickListener { adapter, parent, position ->
                    val intent = Intent(this, BeautyDoctorDetailActivity::class.java)
                    // Here `it` is the adapter, so the id comes from the adapter's current data at
                    // the tapped position. It is passed on under the same "param" key this screen
                    // reads.
                    intent.putExtra("param", it.data[position].id)
                    startActivity(intent)
                }
            }
        }
    }

    override fun providerVMClass(): Class<BeautyDoctorViewModel>? {
        return BeautyDoctorViewModel::class.java
    }
}
