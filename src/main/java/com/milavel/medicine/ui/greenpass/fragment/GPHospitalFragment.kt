/*
 * Shows a paged, pull-to-refresh list of hospitals narrowed by a chosen region and a filter
 * string, with two drop-down panels for picking them. The first load, pull-to-refresh and
 * load-more all go through getHospitalList, which reads the region from
 * currentItem/currentItemChild and the filter from the filter tab's label, then asks the view
 * model. refreshData replaces the rows and loadMoreData appends them. Each panel is a child
 * fragment created on first open. Choices come back through onFilterListener, which closes the
 * panel, stores the choice and reloads from the first page. Opening either panel first hides the
 * other.
 */
package com.milavel.medicine.ui.greenpass.fragment

import android.content.Intent
import android.graphics.Color
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.milavel.medicine.R
import com.milavel.medicine.config.BaseVMFragment
import com.milavel.medicine.ui.greenpass.activity.GPHospitalDetailActivity
import com.milavel.medicine.ui.greenpass.adapter.GPHomeHospitalListAdapter
import com.milavel.medicine.ui.greenpass.bean.GPDepAdsBean
import com.milavel.medicine.ui.greenpass.interface_.OnFilterListener
import com.milavel.medicine.ui.greenpass.viewmodel.GPHospitalViewModel
import com.milavel.medicine.view.NoDataView

class GPHospitalFragment :
    BaseVMFragment<GPHospitalViewModel>(),
    View.OnClickListener {

    private var hospitalListAdapter: GPHomeHospitalListAdapter? = null
    private var filterAddressFragment: GPFilterFragmentAddress? = null
    private var filterFragmentFilter: GPFilterFragmentFilter? = null

    /**
     * Selected region, shared with the address panel. When currentItemChild's id is empty, the
     * parent's name is the region; otherwise the child's name is used.
     */
    var currentItem: GPDepAdsBean? = null
    var currentItemChild: GPDepAdsBean.Child? = null

    override fun getLayoutId(): Int {
        return R.layout.gp_fragment_hospital_layout
    }

    override fun providerVMClass(): Class<GPHospitalViewModel> {
        return GPHospitalViewModel::class.java
    }

    override fun initWidget(root: View) {
        super.initWidget(root)

        // Refresh passes false to reload the first page; load-more passes true to fetch the next
        // page.
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)
            .setOnRefreshListener {
                //刷新
                getHospitalList(false)
            }.setOnLoadMoreListener {
                getHospitalList(true)
            }

        requireView().findViewById<RecyclerView>(R.id.recyclerView).apply {
            layoutManager = LinearLayoutManager(mContext)
            hospitalListAdapter = GPHomeHospitalListAdapter(arrayListOf())
            hospitalListAdapter?.setEmptyView(NoDataView(mContext!!))
            // Opens the detail screen for the tapped row, passing its id under the "hospitalId"
            // extra; nothing starts if mContext is null.
            hospitalListAdapter?.setOnItemClickListener { adapter, view, position ->
                mContext?.let { context ->
                    val hospitalId = hospitalListAdapter?.getItem(position)?.id
                    val intent = Intent(context, GPHospitalDetailActivity::class.java)
                    intent.putExtra("hospitalId", hospitalId)
                    context.startActivity(intent)
                }
            }
            adapter = hospitalListAdapter
        }

        requireView().findViewById<TextView>(R.id.searchAdsTv).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.searchFilterTv).setOnClickListener(this)
        // The backdrops match neither branch in onClick, so taps on them are only absorbed.
        requireView().findViewById<View>(R.id.adsBg).setOnClickListener(this)
        requireView().findViewById<View>(R.id.filterBg).setOnClickListener(this)
    }

    override fun initData() {
        super.initData()
        getHospitalList(false)
    }

    private fun getHospitalList(isMore: Boolean) {
        // The tab label doubles as the filter value; the placeholder label "筛选" means no filter
        // and is sent as an empty string.
        var filterStr = requireView().findViewById<TextView>(R.id.searchFilterTv).text.toString()
        if (filterStr == "筛选") {
            filterStr = ""
        }
        // A child with id "" picks the parent's name. If currentItemChild is null, the test is
        // false and currentItemChild?.name yields null, so searchTxt is null.
        val searchTxt = if (currentItemChild?.id?.isEmpty() == true) {
            currentItem?.name
        } else {
            currentItemChild?.name
        }
        // The label "全国" is sent as an empty region. The second argument is always empty here.
        mViewModel.getHospitalList(isMore, "", if (searchTxt == "全国") "" else searchTxt, filterStr)
    }

    override fun startObserve() {
        super.startObserve()
        mViewModel.apply {
            // A first-page result stops the refresh spinner and replaces every row.
            refreshData.observe(this@GPHospitalFragment) {
                requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
                hospitalListAdapter?.setList(it)
            }

            // A next-page result is appended. An empty page marks the list as having no more data,
            // which stops further load-more requests.
            loadMoreData.observe(this@GPHospitalFragment) {
                requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore()
                hospitalListAdapter?.addData(it)
                if (it.isEmpty()) {
                    requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).setNoMoreData(true)
                }
            }
        }
    }

    override fun onClick(v: View?) {
        if (v == requireView().findViewById<TextView>(R.id.searchAdsTv)) {
            // The panel's current visibility is passed as isShowing, so each tap on a tab toggles
            // its panel.
            changeAddressFilterState(requireView().findViewById<FrameLayout>(R.id.addressLayout).visibility == View.VISIBLE)
        } else if (v == requireView().findViewById<TextView>(R.id.searchFilterTv)) {
            changeFilterFilterState(requireView().findViewById<FrameLayout>(R.id.filterLayout).visibility == View.VISIBLE)
        }
    }

    /**
     * isShowing true closes the address panel and greys its tab with a black arrow. False opens
     * it, with an accent colour and a blue arrow.
     */
    private fun changeAddressFilterState(isShowing: Boolean) {
        if (isShowing) {
            requireView().findViewById<FrameLayout>(R.id.addressLayout).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.searchAdsTv).apply {
                setTextColor(Color.parseColor("#888888"))
                setCompoundDrawablesWithIntrinsicBounds(
                    null,
                    null,
                    resources.getDrawable(R.mipmap.arrow_down_black),
                    null
                )
            }
        } else {
            // Hides the filter panel first. The true branch never calls back here, so the two
            // methods cannot recurse endlessly.
            changeFilterFilterState(true)

            requireView().findViewById<TextView>(R.id.searchAdsTv).apply {
                setTextColor(Color.parseColor("#3CD0C1"))
                setCompoundDrawablesWithIntrinsicBounds(
                    null,
                    null,
                    resources.getDrawable(R.mipmap.arrow_down_blue),
                    null
                )
            }

            requireView().findViewById<FrameLayout>(R.id.addressLayout).visibility = View.VISIBLE
            // The panel fragment is added once and then kept. Later openings only push the current
            // selection into it so it can reflect what is applied.
            if (filterAddressFragment == null) {
                filterAddressFragment = GPFilterFragmentAddress.show(currentItem, currentItemChild, onFilterListener)
                val transaction = childFragmentManager.beginTransaction()
                transaction.add(R.id.containerAds, filterAddressFragment!!)
                transaction.commit()
            } else {
                filterAddressFragment?.currentItem = currentItem
                filterAddressFragment?.currentItemChild = currentItemChild
            }
        }
    }

    /**
     * Mirrors changeAddressFilterState for the filter panel: true hides it and greys the tab,
     * false hides the address panel and opens this one.
     */
    private fun changeFilterFilterState(isShowing: Boolean) {
        if (isShowing) {
            requireView().findViewById<FrameLayout>(R.id.filterLayout).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.searchFilterTv).apply {
                setTextColor(Color.parseColor("#888888"))
                setCompoundDrawablesWithIntrinsicBounds(
                    null,
                    null,
                    resources.getDrawable(R.mipmap.arrow_down_black),
                    null
                )
            }
        } else {
            changeAddressFilterState(true)

            requireView().findViewById<TextView>(R.id.searchFilterTv).apply {
                setTextColor(Color.parseColor("#3CD0C1"))
                setCompoundDrawablesWithIntrinsicBounds(
                    null,
                    null,
                    resources.getDrawable(R.mipmap.arrow_down_blue),
                    null
                )
            }

            requireView().findViewById<FrameLayout>(R.id.filterLayout).visibility = View.VISIBLE
            if (filterFragmentFilter == null) {
                // The tab's current label is handed over as the panel's starting choice, including
                // the placeholder when no filter is set.
                filterFragmentFilter = GPFilterFragmentFilter.show(requireView().findViewById<TextView>(R.id.searchFilterTv).text.toString(), onFilterListener)
                val transaction = childFragmentManager.beginTransaction()
                transaction.add(R.id.containerFilter, filterFragmentFilter!!)
                transaction.commit()
            } else {
                filterFragmentFilter?.currentStr = requireView().findViewById<TextView>(R.id.searchFilterTv).text.toString()
            }
        }
    }

    /**
     * Callbacks from both panels. Type 2 is the address panel and type 3 the filter panel; any
     * other type is ignored in cancel and ensureStr.
     */
    private val onFilterListener = object : OnFilterListener {
        override fun cancel(type: Int) {
            when (type) {
                2 -> {
                    changeAddressFilterState(true)
                }
                3 -> {
                    changeFilterFilterState(true)
                }
            }
        }

        override fun ensureAddress(
            type: Int,
            currentItem: GPDepAdsBean?,
            currentItemChild: GPDepAdsBean.Child?
        ) {
            super.ensureAddress(type, currentItem, currentItemChild)
            // The fields must be stored before getHospitalList runs, because it reads them to
            // build the region.
            changeAddressFilterState(true)
            this@GPHospitalFragment.currentItem = currentItem
            this@GPHospitalFragment.currentItemChild = currentItemChild
            // Same choice as in getHospitalList: a child with an empty id shows the parent's name
            // on the tab, otherwise the child's name.
            if (currentItemChild?.id?.isEmpty() == true) {
                requireView().findViewById<TextView>(R.id.searchAdsTv).text = currentItem?.name
            } else {
                requireView().findViewById<TextView>(R.id.searchAdsTv).text = currentItemChild?.name
            }
            getHospitalList(false)
        }

        override fun ensureStr(type: Int, currentItem: String) {
            super.ensureStr(type, currentItem)
            when (type) {
                3 -> {
                    changeFilterFilterState(true)
                    // The label is set before the reload because getHospitalList reads the filter
                    // back from this text.
                    requireView().findViewById<TextView>(R.id.searchFilterTv).text = currentItem
                    getHospitalList(false)
                }
            }
        }
    }

}
