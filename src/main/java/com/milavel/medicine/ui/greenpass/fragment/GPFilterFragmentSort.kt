/*
 * Shows a fixed list of three sort options without a view model and reports a tap to
 * filterListener right away. show sets the current label and listener before the view exists, and
 * initWidget builds the list and its adapter in one pass.
 */
package com.milavel.medicine.ui.greenpass.fragment

import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.milavel.base.basic.BaseFragment
import com.milavel.medicine.R
import com.milavel.medicine.ui.greenpass.adapter.GPFilterListAdapter
import com.milavel.medicine.ui.greenpass.interface_.OnFilterListener

class GPFilterFragmentSort : BaseFragment() {
    companion object {
        fun show(currentStr: String, filterListener: OnFilterListener): GPFilterFragmentSort {
            return GPFilterFragmentSort().apply {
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
        requireView().findViewById<RecyclerView>(R.id.recyclerView)
            .layoutManager = LinearLayoutManager(mContext)


        val list = mutableListOf("默认排序", "价格从低到高", "近期有号")
        listAdapter = GPFilterListAdapter(list).apply {
            // The tap marks the chosen option, then sends it through ensureStr with code 3,
            // falling back to an empty string if the position has no item.
            setOnItemClickListener { _, _, p ->
                listAdapter?.currentStr = listAdapter?.getItem(p)?:""
                filterListener?.ensureStr(3, listAdapter?.currentStr?:"")
            }
        }
        requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter = listAdapter


    }

    override fun getLayoutId(): Int {
        return R.layout.gp_fragment_filter_list_layout
    }


}
