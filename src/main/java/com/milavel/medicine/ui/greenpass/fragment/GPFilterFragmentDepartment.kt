/*
 * Shows a two-column department picker: the left list holds the departments loaded through
 * GPViewModel, and the right list holds the selected department's children. show stores an
 * incoming selection before the view exists. Each time depAdsListResp emits, initListData builds
 * both adapters and either replays that selection or falls back to the first department. Taps only
 * move the adapters' highlights. The confirm button copies those highlights back into currentItem
 * and currentItemChild, whose setters resync the lists and scroll to the matches, and then reports
 * them to filterListener.
 */
package com.milavel.medicine.ui.greenpass.fragment

import android.annotation.SuppressLint
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.milavel.medicine.R
import com.milavel.medicine.config.BaseVMFragment
import com.milavel.medicine.ui.greenpass.adapter.GPFilterLeftAdapter
import com.milavel.medicine.ui.greenpass.adapter.GPFilterRightAdapter
import com.milavel.medicine.ui.greenpass.bean.GPDepAdsBean
import com.milavel.medicine.ui.greenpass.interface_.OnFilterListener
import com.milavel.medicine.ui.greenpass.viewmodel.GPViewModel

class GPFilterFragmentDepartment : BaseVMFragment<GPViewModel>() {
    companion object {
        fun show(
            currentItem: GPDepAdsBean?, currentItemChild: GPDepAdsBean.Child?,
            filterListener: OnFilterListener
        ): GPFilterFragmentDepartment {
            // currentItem is assigned before currentItemChild because the child setter drops its
            // value while no parent is set; at this point both adapters are still null, so the
            // setters only store the fields.
            return GPFilterFragmentDepartment().apply {
                this.currentItem = currentItem
                this.currentItemChild = currentItemChild;
                this.filterListener = filterListener
            }
        }
    }


    var list: List<GPDepAdsBean>? = null
    var leftAdapter: GPFilterLeftAdapter? = null
    var rightAdapter: GPFilterRightAdapter? = null
    var filterListener: OnFilterListener? = null

    var currentItem: GPDepAdsBean? = null
        /**
         * Mirrors every assignment into the left adapter's highlight once that adapter exists.
         */
        @SuppressLint("NotifyDataSetChanged")
        set(value) {
            field = value
            leftAdapter?.currentItem = value
        }
    var currentItemChild: GPDepAdsBean.Child? = null
        set(value) {
            // A child is only kept once a parent department is selected
            if (currentItem != null) {
                field = value
                // Reloads the right list with the parent's children before marking the child, so
                // the highlight refers to a row in the current list.
                rightAdapter?.setList(currentItem!!.child)
                rightAdapter?.currentItem = value

                // Matching is by name, so a parent found at index 3 scrolls the left list to
                // position 3; before the view is created view is null and nothing scrolls.
                list?.forEachIndexed { index, ads ->
                    if (ads.name == currentItem?.name) {
                        view?.findViewById<RecyclerView>(R.id.leftRv)
                            ?.scrollToPosition(index)
                    }
                }

                currentItem!!.child.forEachIndexed { index, child ->
                    if (child.name == currentItemChild?.name) {
                        view?.findViewById<RecyclerView>(R.id.rightRv)
                            ?.scrollToPosition(index)
                    }
                }
            }
        }

    override fun initWidget(root: View) {
        super.initWidget(root)
        requireView().findViewById<RecyclerView>(R.id.leftRv)
            .layoutManager = LinearLayoutManager(mContext)
        requireView().findViewById<RecyclerView>(R.id.rightRv)
            .layoutManager = LinearLayoutManager(mContext)


        requireView().findViewById<TextView>(R.id.cancelTv).setOnClickListener {
            filterListener?.cancel(1)
        }
        requireView().findViewById<TextView>(R.id.ensureTv).setOnClickListener {
            // Assigning through the setters resyncs the right list and scrolls both lists before
            // the choice is reported.
            currentItem = leftAdapter?.currentItem
            currentItemChild = rightAdapter?.currentItem

            filterListener?.ensureDepartment(1, currentItem, currentItemChild)
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.gp_fragment_filter_layout
    }

    override fun providerVMClass(): Class<GPViewModel> = GPViewModel::class.java

    override fun initData() {
        super.initData()
        mViewModel.departmentList("1")
    }

    override fun startObserve() {
        super.startObserve()
        // Each emission rebuilds both adapters from scratch.
        mViewModel.depAdsListResp.observe(this) {
            initListData(it)
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    private fun initListData(list: List<GPDepAdsBean>) {
        this.list = list
        leftAdapter = GPFilterLeftAdapter(list.toMutableList()).apply {
            setOnItemClickListener { _, _, p ->
                this@GPFilterFragmentDepartment.currentItem = list[p]
                currentItemChild = this@GPFilterFragmentDepartment.currentItem!!.child[0]

                // A left tap reloads the right list with the tapped department's children and
                // marks the first one, so every department needs at least one child or child[0]
                // throws.
                rightAdapter?.setList(this@GPFilterFragmentDepartment.currentItem!!.child)
                rightAdapter?.currentItem = this@GPFilterFragmentDepartment.currentItem!!.child[0]

                requireView().findViewById<RecyclerView>(R.id.rightRv).scrollToPosition(0)
            }
        }
        requireView().findViewById<RecyclerView>(R.id.leftRv).adapter = leftAdapter

        rightAdapter = GPFilterRightAdapter(mutableListOf()).apply {
            // A right tap changes only the adapter's highlight; the fragment's currentItemChild is
            // updated on confirm.
            setOnItemClickListener { _, _, p ->
                rightAdapter?.currentItem = rightAdapter?.getItem(p)
            }
        }
        requireView().findViewById<RecyclerView>(R.id.rightRv).adapter = rightAdapter



        // A selection passed to show is replayed onto the new adapters; otherwise the lists open
        // on the first department, so an empty list throws at list[0].
        if (currentItem != null) {
            leftAdapter?.currentItem = currentItem
            rightAdapter?.setList(currentItem!!.child)
            if (currentItemChild != null) {
                rightAdapter?.currentItem = currentItemChild
            }

        } else {
            currentItemChild = list[0].child[0]

            leftAdapter?.currentItem = list[0]
            rightAdapter?.setList(list[0].child)
            rightAdapter?.currentItem = currentItemChild

            requireView().findViewById<RecyclerView>(R.id.rightRv).scrollToPosition(0)
        }

    }

}
