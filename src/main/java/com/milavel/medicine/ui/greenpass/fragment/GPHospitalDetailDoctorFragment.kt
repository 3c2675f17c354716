/*
 * Shows a hospital's doctors in a pull-to-refresh list with two dropdown filters, one for
 * department and one for sort order. Each refresh, load-more or filter confirmation goes through
 * getDoctorList, which sends the hospital id, the selected department ids and the sort code to
 * GPViewModel. The refreshData and loadMoreData observers then either replace or append the
 * adapter's rows. Opening one filter panel first hides the other, and each panel's child fragment
 * is created once and reused. Selections come back through onFilterListener, which stores them,
 * updates the header label and reloads the first page.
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
import com.milavel.base.utils.argument
import com.milavel.medicine.R
import com.milavel.medicine.config.BaseVMFragment
import com.milavel.medicine.ui.doctor.activity.DoctorDetailActivity
import com.milavel.medicine.ui.greenpass.adapter.GPHomeDoctorListAdapter
import com.milavel.medicine.ui.greenpass.bean.GPDepAdsBean
import com.milavel.medicine.ui.greenpass.interface_.OnFilterListener
import com.milavel.medicine.ui.greenpass.viewmodel.GPViewModel
import com.milavel.medicine.view.NoDataView

class GPHospitalDetailDoctorFragment: BaseVMFragment<GPViewModel>() , View.OnClickListener {

    /**
     * Stored in the fragment arguments through the argument delegate, with an empty string as the
     * default; getInstance sets it right after construction.
     */
    var hospitalId: String by argument("")

    /**
     * The hospital id is set after construction and kept in the arguments, so it survives the
     * system recreating the fragment.
     */
    companion object {
        fun getInstance(hospitalId: String): GPHospitalDetailDoctorFragment {
            val fragment = GPHospitalDetailDoctorFragment()
            fragment.hospitalId = hospitalId
            return fragment
        }
    }

    /**
     * Confirmed parent department and sub-department; while they are null, both department ids go
     * to the request as null.
     */
    var currentItem: GPDepAdsBean? = null
    var currentItemChild: GPDepAdsBean.Child? = null
    /**
     * Created on the first open of each panel and then kept, so later opens only push the current
     * selection into them.
     */
    var filterDepartmentFragment: GPFilterFragmentDepartment? = null
    var filterSortFragment: GPFilterFragmentSort? = null
    var doctorAdapter: GPHomeDoctorListAdapter? = null

    /**
     * Sort code sent with every request; it stays empty until a sort option is confirmed, then
     * becomes "0", "1" or "2".
     */
    var sortValue: String = ""

    override fun initWidget(root: View) {
        super.initWidget(root)

        // Pull-to-refresh asks for a fresh list (isMore false), and load more asks for the next
        // batch (isMore true).
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnRefreshListener {
            getDoctorList(false)
        }.setOnLoadMoreListener {
            getDoctorList(true)
        }

        requireView().findViewById<RecyclerView>(R.id.recyclerView).apply {
            layoutManager = LinearLayoutManager(mContext)
            doctorAdapter = GPHomeDoctorListAdapter(mutableListOf())
            // Opens the doctor detail screen for the tapped row, passing that row's id as "param"
            // and isOffLine as false.
            doctorAdapter?.setOnItemClickListener { adapter, view, position ->
                val uiModel = doctorAdapter!!.data[position]
                val intent = Intent(mContext, DoctorDetailActivity::class.java)
                intent.putExtra("param", uiModel.id)
                intent.putExtra("isOffLine", false)
                startActivity(intent)
            }
            // Shown by the adapter whenever the list has no rows, for example when a filter
            // matches no doctor.
            doctorAdapter?.setEmptyView(NoDataView(mContext!!))
            adapter = doctorAdapter
        }

        requireView().findViewById<TextView>(R.id.searchTypeTv).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.searchSortTv).setOnClickListener(this)
        requireView().findViewById<View>(R.id.depBg).setOnClickListener(this)
        requireView().findViewById<View>(R.id.sortBg).setOnClickListener(this)
    }

    override fun initData() {
        super.initData()
        // First load uses the default filters: no department, an empty sort code and the hospital
        // id from the arguments.
        getDoctorList(false)
    }

    override fun startObserve() {
        super.startObserve()

        // A refresh result replaces the whole list and scrolls back to the top, so a newly
        // filtered list starts at its first row.
        mViewModel.refreshData.observe(this) {
            requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()//完成刷新
            doctorAdapter?.setList(it)
            requireView().findViewById<RecyclerView>(R.id.recyclerView).smoothScrollToPosition(0)
        }
        mViewModel.loadMoreData.observe(this) {
            requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore()//完成加载更多
            doctorAdapter?.addData(it)
            // An empty page marks the end of the data so the footer stops asking for more; a
            // non-empty page leaves load more enabled.
            if (it.isEmpty()) {
                requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).setNoMoreData(true)
            }
        }
    }

    private fun getDoctorList(isMore: Boolean) {
        // The department ids come from the confirmed selection, and the two empty strings fill
        // parameters this screen does not filter on.
        mViewModel.getGpDoctorList(isMore, currentItem?.id, currentItemChild?.id, "", sortValue, hospitalId, "")
    }

    override fun onClick(v: View?) {
        // Each handler gets the panel's current visibility, so tapping the label of an open panel
        // closes it and tapping a closed one opens it.
        if (v == requireView().findViewById<TextView>(R.id.searchTypeTv)) {
            val isShow = requireView().findViewById<FrameLayout>(R.id.departmentLayout).visibility == View.VISIBLE
            changeDepartmentFilterState(isShow)
        } else if (v == requireView().findViewById<TextView>(R.id.searchSortTv)) {
            val isShow = requireView().findViewById<FrameLayout>(R.id.sortLayout).visibility == View.VISIBLE
            changeSortFilterState(isShow)
        }
    }

    /**
     * true hides the department panel and restores the grey label with the down arrow. false first
     * closes the sort panel, then colours the label, swaps the arrow and shows the panel. Its call
     * to changeSortFilterState(true) takes the hiding branch, which never calls back, so the
     * mutual calls stop after one step.
     */
    private fun changeDepartmentFilterState(isShowing: Boolean) {
        if (isShowing) {
            requireView().findViewById<FrameLayout>(R.id.departmentLayout).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.searchTypeTv).setTextColor(Color.parseColor("#888888"))
            requireView().findViewById<TextView>(R.id.searchTypeTv).setCompoundDrawablesWithIntrinsicBounds(null, null, resources.getDrawable(R.mipmap.arrow_down_black), null)
        } else {
            changeSortFilterState(true)
            requireView().findViewById<TextView>(R.id.searchTypeTv).setTextColor(Color.parseColor("#3CD0C1"))
            requireView().findViewById<TextView>(R.id.searchTypeTv).setCompoundDrawablesWithIntrinsicBounds(null, null, resources.getDrawable(R.mipmap.arrow_down_blue), null)
            requireView().findViewById<FrameLayout>(R.id.departmentLayout).visibility = View.VISIBLE
            // The first open adds the panel fragment to containerF in a child transaction; later
            // opens only hand it the current selection.
            if (filterDepartmentFragment == null) {
                filterDepartmentFragment = GPFilterFragmentDepartment.show(currentItem, currentItemChild, onFilterListener)
                val ft = childFragmentManager.beginTransaction()
                ft.add(R.id.containerF, filterDepartmentFragment!!)
                ft.commit()
            } else {
                filterDepartmentFragment?.currentItem = currentItem
                filterDepartmentFragment?.currentItemChild = currentItemChild
            }
        }
    }

    /**
     * Mirror of changeDepartmentFilterState for the sort panel: true hides it, and false closes
     * the department panel before showing this one.
     */
    private fun changeSortFilterState(isShowing: Boolean) {
        if (isShowing) {
            requireView().findViewById<FrameLayout>(R.id.sortLayout).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.searchSortTv).setTextColor(Color.parseColor("#888888"))
            requireView().findViewById<TextView>(R.id.searchSortTv).setCompoundDrawablesWithIntrinsicBounds(null, null, resources.getDrawable(R.mipmap.arrow_down_black), null)
        } else {
            changeDepartmentFilterState(true)
            requireView().findViewById<TextView>(R.id.searchSortTv).setTextColor(Color.parseColor("#3CD0C1"))
            requireView().findViewById<TextView>(R.id.searchSortTv).setCompoundDrawablesWithIntrinsicBounds(null, null, resources.getDrawable(R.mipmap.arrow_down_blue), null)
            requireView().findViewById<FrameLayout>(R.id.sortLayout).visibility = View.VISIBLE
            if (filterSortFragment == null) {
                // The sort panel receives the label's current text, which is how it knows which
                // option is active.
                filterSortFragment = GPFilterFragmentSort.show(requireView().findViewById<TextView>(R.id.searchSortTv).text.toString(), onFilterListener)
                val ft = childFragmentManager.beginTransaction()
                ft.add(R.id.containerSort, filterSortFragment!!)
                ft.commit()
            } else {
                filterSortFragment?.currentStr = requireView().findViewById<TextView>(R.id.searchSortTv).text.toString()
            }
        }
    }

    private val onFilterListener = object : OnFilterListener {

        // A confirmed department closes the panel, stores the selection, sets the header label and
        // reloads from the first page.
        override fun ensureDepartment(type: Int, currentItem: GPDepAdsBean?, currentItemChild: GPDepAdsBean.Child?) {
            super.ensureDepartment(type, currentItem, currentItemChild)
            changeDepartmentFilterState(true)
            this@GPHospitalDetailDoctorFragment.currentItem = currentItem
            this@GPHospitalDetailDoctorFragment.currentItemChild = currentItemChild

            // An empty child id means the whole parent department was chosen
            if (currentItemChild?.id?.isEmpty() == true) {
                requireView().findViewById<TextView>(R.id.searchTypeTv).text = currentItem?.name
            } else {
                requireView().findViewById<TextView>(R.id.searchTypeTv).text = currentItemChild?.name
            }
            getDoctorList(false)
        }

        // Only type 3 counts as a sort choice. It closes the panel, shows the chosen text on the
        // label and maps that text to sortValue; choosing the second label, for example, sets "1".
        // Text outside the three cases keeps the previous sortValue. A reload runs for every type,
        // not only type 3.
        override fun ensureStr(type: Int, currentItem: String) {
            super.ensureStr(type, currentItem)
            if (type == 3) {
                changeSortFilterState(true)
                requireView().findViewById<TextView>(R.id.searchSortTv).text = currentItem
                when (currentItem) {
                    "默认排序" -> sortValue = "0"
                    "价格从低到高" -> sortValue = "1"
                    "近期有号" -> sortValue = "2"
                }
            }
            getDoctorList(false)
        }

        // Type 1 closes the department panel and type 3 closes the sort panel; any other type
        // changes nothing, and no reload is made.
        override fun cancel(type: Int) {
            if (type == 1) {
                changeDepartmentFilterState(true)
            } else if (type == 3) {
                changeSortFilterState(true)
            }
        }
    }

    /**
     * This layout must contain every view id looked up above, including both panel containers and
     * their child fragment hosts.
     */
    override fun getLayoutId(): Int {
        return R.layout.gp_fragment_hospital_detail_list_layout
    }

    override fun providerVMClass(): Class<GPViewModel> {
        return GPViewModel::class.java
    }
}
