/*
 * Shows hospital labels fetched by GPHospitalViewModel as a single-choice list and reports a tap
 * to filterListener at once. show stores the incoming label and listener before the view exists.
 * initData requests the labels, and each emission of hospLabels builds a new adapter. That
 * adapter's click handler marks the tapped label and passes it to ensureStr with code 3.
 */
package com.milavel.medicine.ui.greenpass.fragment

import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.milavel.medicine.R
import com.milavel.medicine.config.BaseVMFragment
import com.milavel.medicine.ui.greenpass.adapter.GPFilterListAdapter
import com.milavel.medicine.ui.greenpass.interface_.OnFilterListener
import com.milavel.medicine.ui.greenpass.viewmodel.GPHospitalViewModel

class GPFilterFragmentFilter : BaseVMFragment<GPHospitalViewModel>() {
    companion object {
        fun show(currentStr: String, filterListener: OnFilterListener): GPFilterFragmentFilter {
            return GPFilterFragmentFilter().apply {
                this.currentStr = currentStr
                this.filterListener = filterListener
            }
        }
    }

    var filterListener: OnFilterListener? = null
    var listAdapter: GPFilterListAdapter? = null
    var currentStr: String = ""

    override fun initWidget(root: View) {
        super.initWidget(root)
        // An incoming value equal to this literal is cleared to an empty string before the list
        // loads.
        if (currentStr=="筛选") {
            currentStr=""
        }
        requireView().findViewById<RecyclerView>(R.id.recyclerView)
            .layoutManager = LinearLayoutManager(mContext)

    }

    override fun getLayoutId(): Int {
        return R.layout.gp_fragment_filter_list_layout
    }

    override fun providerVMClass(): Class<GPHospitalViewModel> = GPHospitalViewModel::class.java

    override fun initData() {
        super.initData()
        mViewModel.getHospitalLabels()
    }

    override fun startObserve() {
        super.startObserve()
        mViewModel.hospLabels.observe(this) {
            // The adapter is rebuilt on every emission, so its highlight starts unset each time;
            // if the tapped position has no item, an empty string is reported.
            listAdapter = GPFilterListAdapter(it.toMutableList()).apply {
                    setOnItemClickListener { _, _, p ->
                        listAdapter?.currentStr = listAdapter?.getItem(p)?:""
                        filterListener?.ensureStr(3, listAdapter?.currentStr?:"")
                    }
                }
                requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter = listAdapter

        }
    }


}
