/*
 * Shows a paged, pull-to-refresh list of doctors that can be narrowed by department, region and
 * sort order, each chosen in its own drop-down panel. Each panel is a child fragment that is
 * created the first time it opens and reused after that. All three report back through
 * onFilterListener, which stores the choice in this fragment's fields, updates the tab label and
 * reloads. getDoctorList turns those fields into a GPViewModel request, and results come back
 * through refreshData, which replaces the list, or loadMoreData, which appends to it. Opening any
 * panel first closes the other two.
 */
package com.milavel.medicine.ui.greenpass.fragment

import android.content.Intent
import android.graphics.Color
import android.widget.FrameLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.milavel.medicine.R
import com.milavel.medicine.config.BaseVMFragment
import com.milavel.medicine.ui.doctor.activity.DoctorDetailActivity
import com.milavel.medicine.ui.greenpass.adapter.GPHomeDoctorListAdapter
import com.milavel.medicine.ui.greenpass.bean.GPDepAdsBean
import com.milavel.medicine.ui.greenpass.bean.GPDoctorListBean
import com.milavel.medicine.ui.greenpass.interface_.OnFilterListener
import com.milavel.medicine.ui.greenpass.viewmodel.GPViewModel
import com.milavel.medicine.view.NoDataView

import android.view.View

class GPDoctorFragment : BaseVMFragment<GPViewModel>(), View.OnClickListener {

    var doctorAdapter: GPHomeDoctorListAdapter?= null
    /**
     * Department filter as a parent and child pair; both stay null until the department panel
     * confirms a choice, and only their ids go into the request.
     */
    var currentItem: GPDepAdsBean? = null
    var currentItemChild: GPDepAdsBean.Child? = null
    /**
     * Region filter; unlike the department pair, only a name is sent, taken from the child or,
     * when the child's id is empty, from the parent.
     */
    var currentAdsItem: GPDepAdsBean? = null
    var currentAdsItemChild: GPDepAdsBean.Child? = null
    /**
     * Empty until a sort is picked, then "0", "1" or "2" as mapped in ensureStr.
     */
    var sortValue: String = ""

    /**
     * Panels are created on first opening and then kept, so later openings only push the current
     * selection into them.
     */
    var filterDepartmentFragment: GPFilterFragmentDepartment? = null
    var filterAddressFragment: GPFilterFragmentAddress? = null
    var filterSortFragment: GPFilterFragmentSort? = null

    override fun getLayoutId(): Int = R.layout.gp_fragment_doctor_layout

    override fun initWidget(root: View) {
        super.initWidget(root)
        // Pull-down calls getDoctorList(false), the same call a new filter makes, and pull-up
        // calls it with true to fetch more under the same filters.
        view!!.findViewById<SmartRefreshLayout>(R.id.refreshLayout)
            .setOnRefreshListener {
                getDoctorList(false)
            }.setOnLoadMoreListener {
                getDoctorList(true)
            }

        view!!.findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(mContext)
        // Starts empty; rows arrive only through the observers in startObserve.
        val list = mutableListOf<GPDoctorListBean>()

        doctorAdapter = GPHomeDoctorListAdapter(list)
            .apply {
                setOnItemClickListener { adapter, view, position ->
                    val item = this@GPDoctorFragment.doctorAdapter!!.data[position]
                    val intent = Intent(this@GPDoctorFragment.mContext, DoctorDetailActivity::class.java)
                    intent.putExtra("param", item.id)
                    intent.putExtra("isOffLine", false)
                    this@GPDoctorFragment.startActivity(intent)
                }
            }
        // Shown while the adapter holds no rows, such as after an empty refresh.
        doctorAdapter?.setEmptyView(NoDataView(mContext!!))
        view!!.findViewById<RecyclerView>(R.id.recyclerView).adapter = this.doctorAdapter

        view!!.findViewById<TextView>(R.id.searchTypeTv).setOnClickListener(this)
        view!!.findViewById<TextView>(R.id.searchAdsTv).setOnClickListener(this)
        view!!.findViewById<TextView>(R.id.searchSortTv).setOnClickListener(this)
        view!!.findViewById<View>(R.id.depBg).setOnClickListener(this)
        view!!.findViewById<View>(R.id.adsBg).setOnClickListener(this)
        view!!.findViewById<View>(R.id.sortBg).setOnClickListener(this)
    }

    override fun initData() {
        super.initData()
        // The first load runs with every filter unset: null department ids, a null region name and
        // an empty sortValue.
        getDoctorList(false)
    }

    override fun providerVMClass(): Class<GPViewModel> = GPViewModel::class.java
    override fun startObserve() {
        super.startObserve()
        mViewModel.refreshData.observe(this){
            // Ends the refresh spinner, replaces every row and scrolls back to the top, so a new
            // filter's results start at the first doctor.
            view!!.findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
            this.doctorAdapter?.setList(it)
            view!!.findViewById<RecyclerView>(R.id.recyclerView).smoothScrollToPosition(0)
        }
        mViewModel.loadMoreData.observe(this){
            view!!.findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore()
            this.doctorAdapter?.addData(it)
            // An empty page is taken as the end of the list, which stops further load-more
            // requests.
            if (it.isEmpty()){
                view!!.findViewById<SmartRefreshLayout>(R.id.refreshLayout).setNoMoreData(true)
            }
        }
    }

    private fun getDoctorList(isMore: Boolean) {
        // a child with an empty id stands for its whole parent, so the parent's name is used
        val name0 = if (currentAdsItemChild?.id?.isEmpty() == true){
            currentAdsItem?.name
        }else{
            currentAdsItemChild?.name
        }
        // Example: if no region has been chosen, currentAdsItemChild is null, so the check above
        // is not true and name0 is null. A child with id "" under parent "全国" gives "全国", which is
        // sent as "" and drops the region filter. The last two arguments are always empty here.
        mViewModel.getGpDoctorList(isMore, currentItem?.id, currentItemChild?.id, if (name0 == "全国") "" else name0, sortValue, "", "")
    }

    /**
     * One listener serves all three panels; type is 1 for department, 2 for region and 3 for sort,
     * as cancel shows.
     */
    private val onFilterListener = object : OnFilterListener {
        override fun ensureDepartment(type: Int, currentItem: GPDepAdsBean?, currentItemChild: GPDepAdsBean.Child?) {
            super.ensureDepartment(type, currentItem, currentItemChild)
            // Passing true closes the department panel before the new choice is applied.
            changeDepartmentFilterState(true)
            // The parameters shadow this fragment's fields of the same names, hence the
            // this@GPDoctorFragment qualifiers.
            this@GPDoctorFragment.currentItem = currentItem
            this@GPDoctorFragment.currentItemChild = currentItemChild
            // An empty child id means the whole parent was chosen, so the label shows the parent's
            // name.
            if (currentItemChild?.id?.isEmpty() == true){
                view!!.findViewById<TextView>(R.id.searchTypeTv).text = this@GPDoctorFragment.currentItem?.name
            }else{
                view!!.findViewById<TextView>(R.id.searchTypeTv).text = this@GPDoctorFragment.currentItemChild?.name
            }
            getDoctorList(false)
        }

        override fun cancel(type: Int) {
            // Closes only the panel named by type; any other value does nothing.
            when(type){
                1 -> {
                    changeDepartmentFilterState(true)
                }
                2 -> {
                    changeAddressFilterState(true)
                }
                3 -> {
                    changeSortFilterState(true)
                }
            }
        }

        override fun ensureAddress(type: Int, currentItem: GPDepAdsBean?, currentItemChild: GPDepAdsBean.Child?) {
            super.ensureAddress(type, currentItem, currentItemChild)
            changeAddressFilterState(true)
            this@GPDoctorFragment.currentAdsItem = currentItem
            this@GPDoctorFragment.currentAdsItemChild = currentItemChild
            // Same rule as the department label: an empty child id shows the parent's name.
            if (currentAdsItemChild?.id?.isEmpty() == true){
                view!!.findViewById<TextView>(R.id.searchAdsTv).text = this@GPDoctorFragment.currentAdsItem?.name
            }else{
                view!!.findViewById<TextView>(R.id.searchAdsTv).text = this@GPDoctorFragment.currentAdsItemChild?.name
            }
            getDoctorList(false)
        }

        override fun ensureStr(type: Int, currentItem: String) {
            super.ensureStr(type, currentItem)
            // Only type 3 is acted on; a label outside the three known ones still shows in the tab
            // but leaves sortValue as it was. Example: choosing "价格从低到高" sets sortValue to "1".
            when(type){
                3 -> {
                    changeSortFilterState(true)
                    view!!.findViewById<TextView>(R.id.searchSortTv).text = currentItem
                    when(currentItem){
                        "默认排序" -> sortValue = "0"
                        "价格从低到高" -> sortValue = "1"
                        "近期有号" -> sortValue = "2"
                    }
                }
            }
            // Reloads for every type, including ones the when above ignores.
            getDoctorList(false)
        }
    }

    override fun onClick(v: View?) {
        // Matches by view identity, so each tab label toggles its own panel: a visible panel is
        // passed true and closed, and a hidden one is passed false and opened.
        when(v){
            view!!.findViewById<TextView>(R.id.searchTypeTv)  -> {
                changeDepartmentFilterState(view!!.findViewById<FrameLayout>(R.id.departmentLayout).visibility == View.VISIBLE)
            }
            view!!.findViewById<TextView>(R.id.searchAdsTv)  -> {
                changeAddressFilterState(view!!.findViewById<FrameLayout>(R.id.addressLayout).visibility == View.VISIBLE)
            }
            view!!.findViewById<TextView>(R.id.searchSortTv)  -> {
                changeSortFilterState(view!!.findViewById<FrameLayout>(R.id.sortLayout).visibility == View.VISIBLE)
            }
        }
    }

    /**
     * isVisible is the panel's current state: true hides the panel and resets the label to grey
     * with a black arrow, while false opens the panel.
     */
    private fun changeDepartmentFilterState(isVisible: Boolean) {
        if (isVisible){
            view!!.findViewById<FrameLayout>(R.id.departmentLayout).visibility = View.GONE
            view!!.findViewById<TextView>(R.id.searchTypeTv).setTextColor(Color.parseColor("#888888"))
            view!!.findViewById<TextView>(R.id.searchTypeTv).setCompoundDrawablesWithIntrinsicBounds(null, null, resources.getDrawable(R.mipmap.arrow_down_black), null)
        }else{
            // These calls pass true, which never opens anything, so the three change methods
            // cannot call each other in a loop.
            changeAddressFilterState(true)
            changeSortFilterState(true)

            view!!.findViewById<TextView>(R.id.searchTypeTv).setTextColor(Color.parseColor("#3CD0C1"))
            view!!.findViewById<TextView>(R.id.searchTypeTv).setCompoundDrawablesWithIntrinsicBounds(null, null, resources.getDrawable(R.mipmap.arrow_down_blue), null)

            view!!.findViewById<FrameLayout>(R.id.departmentLayout).visibility = View.VISIBLE
            // The field is set before commit(), which runs the transaction later on the main
            // thread, so a quick second opening reuses it instead of adding a second copy.
            if (filterDepartmentFragment == null){
                filterDepartmentFragment = GPFilterFragmentDepartment.show(currentItem, currentItemChild, onFilterListener)
                val transaction = childFragmentManager.beginTransaction()
                transaction.add(R.id.containerF, filterDepartmentFragment!!)
                transaction.commit()
            }else{
                // The existing panel is handed the current selection instead of being added again.
                filterDepartmentFragment?.currentItem = currentItem
                filterDepartmentFragment?.currentItemChild = currentItemChild
            }
        }
    }

    private fun changeAddressFilterState(isVisible: Boolean) {
        if (isVisible){
            view!!.findViewById<FrameLayout>(R.id.addressLayout).visibility = View.GONE
            view!!.findViewById<TextView>(R.id.searchAdsTv).setTextColor(Color.parseColor("#888888"))
            view!!.findViewById<TextView>(R.id.searchAdsTv).setCompoundDrawablesWithIntrinsicBounds(null, null, resources.getDrawable(R.mipmap.arrow_down_black), null)
        }else{
            // Same pattern as the department panel, using the region pair and containerAds.
            changeDepartmentFilterState(true)
            changeSortFilterState(true)

            view!!.findViewById<TextView>(R.id.searchAdsTv).setTextColor(Color.parseColor("#3CD0C1"))
            view!!.findViewById<TextView>(R.id.searchAdsTv).setCompoundDrawablesWithIntrinsicBounds(null, null, resources.getDrawable(R.mipmap.arrow_down_blue), null)

            view!!.findViewById<FrameLayout>(R.id.addressLayout).visibility = View.VISIBLE
            if (filterAddressFragment == null){
                filterAddressFragment = GPFilterFragmentAddress.show(currentAdsItem, currentAdsItemChild, onFilterListener)
                val transaction = childFragmentManager.beginTransaction()
                transaction.add(R.id.containerAds, filterAddressFragment!!)
                transaction.commit()
            }else{
                filterAddressFragment?.currentItem = currentAdsItem
                filterAddressFragment?.currentItemChild = currentAdsItemChild
            }
        }
    }

    private fun changeSortFilterState(isVisible: Boolean) {
        if (isVisible){
            view!!.findViewById<FrameLayout>(R.id.sortLayout).visibility = View.GONE
            view!!.findViewById<TextView>(R.id.searchSortTv).setTextColor(Color.parseColor("#888888"))
            view!!.findViewById<TextView>(R.id.searchSortTv).setCompoundDrawablesWithIntrinsicBounds(null, null, resources.getDrawable(R.mipmap.arrow_down_black), null)
        }else{
            changeDepartmentFilterState(true)
            changeAddressFilterState(true)

            view!!.findViewById<TextView>(R.id.searchSortTv).setTextColor(Color.parseColor("#3CD0C1"))
            view!!.findViewById<TextView>(R.id.searchSortTv).setCompoundDrawablesWithIntrinsicBounds(null, null, resources.getDrawable(R.mipmap.arrow_down_blue), null)

            view!!.findViewById<FrameLayout>(R.id.sortLayout).visibility = View.VISIBLE
            if (filterSortFragment == null){
                // The sort panel takes the tab's current text as its selection, so the label also
                // serves as the stored sort choice.
                filterSortFragment = GPFilterFragmentSort.show(view!!.findViewById<TextView>(R.id.searchSortTv).text.toString(), onFilterListener)
                val transaction = childFragmentManager.beginTransaction()
                transaction.add(R.id.containerSort, filterSortFragment!!)
                transaction.commit()
            }else{
                filterSortFragment?.currentStr = view!!.findViewById<TextView>(R.id.searchSortTv).text.toString()
            }
        }
    }
}
