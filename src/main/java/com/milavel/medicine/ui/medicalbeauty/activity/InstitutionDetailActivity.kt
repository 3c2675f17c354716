/*
 * Shows one institution's detail page: an id read from the launch bundle drives two view-model
 * requests, and the results fill a scrollable page of service, doctor, case and comment sections
 * as their LiveData values arrive. A TabLayout and the NestedScrollView are linked both ways:
 * picking a tab scrolls to its section, and scrolling moves the tab indicator to the section under
 * the scroll offset. Item taps and the "more" buttons open other activities, passing either mId or
 * the tapped item's id. mId is set in initBundle and read by initData and onClick.
 */
package com.milavel.medicine.ui.medicalbeauty.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.widget.NestedScrollView
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.tabs.TabLayout
import com.makeramen.roundedimageview.RoundedImageView
import com.milavel.base.utils.GlideUtitls
import com.milavel.base.utils.StringUtils
import com.milavel.medicine.R
import com.milavel.medicine.config.BaseVMActivity
import com.milavel.medicine.ui.medicalbeauty.adapter.BeauticianDoctorGridAdapter
import com.milavel.medicine.ui.medicalbeauty.adapter.BeautyCommentListAdapter
import com.milavel.medicine.ui.medicalbeauty.adapter.CaseStudyListAdapter
import com.milavel.medicine.ui.medicalbeauty.adapter.ServiceShopGridAdapter
import com.milavel.medicine.ui.medicalbeauty.bean.BeauticianDoctor
import com.milavel.medicine.ui.medicalbeauty.bean.CaseListItem
import com.milavel.medicine.ui.medicalbeauty.bean.InstitutionDetail
import com.milavel.medicine.ui.medicalbeauty.bean.ServiceItem
import com.milavel.medicine.ui.medicalbeauty.viewmodel.InstitutionViewModel
import com.milavel.medicine.view.FoldTextView
import com.milavel.medicine.view.NoDataView

class InstitutionDetailActivity : BaseVMActivity<InstitutionViewModel>(), View.OnClickListener {
    /**
     * Replaced by handleUI each time a non-null detail arrives; stays null until the first one.
     */
    var mDetail: InstitutionDetail? = null
    /**
     * Empty until initBundle runs; the same id is sent to both requests and to the list screens
     * opened from onClick.
     */
    var mId: String = ""

    override fun initBundle(bundle: Bundle?): Boolean {
        // A null bundle or a missing "param" both give "", which the check below turns into a
        // false return without calling super.initBundle.
        mId = bundle?.getString("param") ?: ""
        if (mId.isEmpty()) {
            return false
        }
        return super.initBundle(bundle)
    }

    override fun initWidget() {
        super.initWidget()
        findViewById<ImageView>(R.id.backIv).setOnClickListener(this)
        findViewById<TextView>(R.id.titleRight).setOnClickListener(this)
        findViewById<TextView>(R.id.shopMoreTv).setOnClickListener(this)
        findViewById<TextView>(R.id.doctorMoreTv).setOnClickListener(this)
        findViewById<ImageView>(R.id.caseStudyMore).setOnClickListener(this)
        findViewById<ImageView>(R.id.commentMore).setOnClickListener(this)
        findViewById<TabLayout>(R.id.tab_nav).addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener{
            // Reselecting a tab snaps the indicator back onto that tab and scrolls to its
            // section again.
            override fun onTabReselected(tab: TabLayout.Tab?) {
                // TabLayout does not call onTabSelected for a tab that is already selected, so the
                // indicator is reset and the section scroll is done by hand.
                tab?.position?.let {
                    findViewById<TabLayout>(R.id.tab_nav).setScrollPosition(it, 0f, true)
                }
                onTabSelected(tab)
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {

            }

            override fun onTabSelected(tab: TabLayout.Tab?) {
                // Positions 0 to 3 map to the shop, doctor, case study and comment sections; any
                // other position or a null tab does nothing. The target is the section's top
                // within its parent, so it matches the scroll offset only while the section sits
                // directly in the scroll view's content.
                when (tab?.position) {
                    0 -> {
                        findViewById<NestedScrollView>(R.id.nestedScrollView)
                            .smoothScrollTo(0, findViewById<LinearLayout>(R.id.shopLayout).top)
                    } 1 -> {
                        findViewById<NestedScrollView>(R.id.nestedScrollView)
                            .smoothScrollTo(0, findViewById<ConstraintLayout>(R.id.doctorLayout).top)
                    } 2 -> {
                        findViewById<NestedScrollView>(R.id.nestedScrollView)
                            .smoothScrollTo(0, findViewById<ConstraintLayout>(R.id.caseStudyLayout).top)
                    } 3 -> {
                        findViewById<NestedScrollView>(R.id.nestedScrollView)
                            .smoothScrollTo(0, findViewById<ConstraintLayout>(R.id.commentLayout).top)
                    }
                }
            }
        })
        // keep the selected tab in sync with the section being scrolled through
        findViewById<NestedScrollView>(R.id.nestedScrollView).setOnScrollChangeListener { v: NestedScrollView, scrollX: Int, scrollY: Int, oldScrollX: Int, oldScrollY: Int ->
            if (scrollY >= findViewById<ConstraintLayout>(R.id.commentLayout).top
                && scrollY <= findViewById<ConstraintLayout>(R.id.commentLayout).bottom
            ) {
                // The sections are tested from last to first and the first match wins, so on a
                // shared edge the lower section is chosen: with doctorLayout bottom 1200 and
                // caseStudyLayout top 1200, scrollY 1200 selects tab 2. setScrollPosition only
                // moves the indicator, so this does not fire the tab listener's scroll again.
                findViewById<TabLayout>(R.id.tab_nav).setScrollPosition(3, 0f, true)
            } else if (scrollY >= findViewById<ConstraintLayout>(R.id.caseStudyLayout).top
                && scrollY <= findViewById<ConstraintLayout>(R.id.caseStudyLayout).bottom
            ) {
                findViewById<TabLayout>(R.id.tab_nav).setScrollPosition(2, 0f, true)
            } else if (scrollY >= findViewById<ConstraintLayout>(R.id.doctorLayout).top
                && scrollY <= findViewById<ConstraintLayout>(R.id.doctorLayout).bottom
            ) {
                findViewById<TabLayout>(R.id.tab_nav).setScrollPosition(1, 0f, true)
            } else if (scrollY >= findViewById<LinearLayout>(R.id.shopLayout).top
                && scrollY <= findViewById<LinearLayout>(R.id.shopLayout).bottom
            ) {
                // A scrollY outside every range, such as a gap between sections, leaves the tab as
                // it was.
                findViewById<TabLayout>(R.id.tab_nav).setScrollPosition(0, 0f, true)
            }
        }
    }

    override fun initData() {
        super.initData()
        // The dialog is dismissed only by the institutionDetail observer, so a comment list that
        // arrives first leaves it showing.
        showProgressDialog()
        // The two requests are independent; each result is handled by its own observer in
        // startObserve.
        mViewModel.getInstitutionDetail(mId)
        mViewModel.getInsCommentList(mId)
    }

    override fun startObserve() {
        super.startObserve()
        // Every emission dismisses the dialog, even a null one, but handleUI fills the page only
        // for non-null data.
        mViewModel.institutionDetail.observe(this, Observer {
            dismissProgressDialog()
            handleUI(it)
        })
        mViewModel.institutionCommentList.observe(this) {
            // Each emission swaps in a new layout manager and adapter instead of updating the
            // existing adapter; the empty view shows when the list has no items.
            findViewById<RecyclerView>(R.id.commentRecyclerView).layoutManager =
                LinearLayoutManager(this)
            findViewById<RecyclerView>(R.id.commentRecyclerView).adapter = BeautyCommentListAdapter(it.list.toMutableList()).also {
                it.setEmptyView(NoDataView(this).setText("暂无评价~"))
                it.setOnItemClickListener { adapter, view, pos ->
                    val info = it.data[pos]
                    startActivity(Intent(this, MBCommentDetailActivity::class.java).putExtra("param", info))
                }
            }
            // The total comes from the response's count field, not the list size, so "(25)" can
            // show above a shorter first page.
            findViewById<TextView>(R.id.commentCount).text = String.format("(%s)", it.count)
        }
    }

    /**
     * Does nothing for null data, leaving whatever an earlier call showed.
     */
    private fun handleUI(data: InstitutionDetail?) {
        data?.let {
            mDetail = it

            // The header photo is taken from door_photos through StringUtils.getPhoto before
            // loading.
            GlideUtitls.loadPhoto(this, findViewById<RoundedImageView>(R.id.headImg), StringUtils.getPhoto(it.door_photos), true)
            findViewById<TextView>(R.id.hospitalName).text = it.name
            findViewById<FoldTextView>(R.id.tv_info).text = it.intro
            findViewById<RecyclerView>(R.id.shopRecyclerView).layoutManager =
                GridLayoutManager(this, 2)
            findViewById<RecyclerView>(R.id.shopRecyclerView).adapter =
                ServiceShopGridAdapter(it.item_list.toMutableList()).also {
                    it.setOnItemClickListener { adapter, view, pos ->
                        val info = adapter.data[pos] as ServiceItem
                        // This screen receives the id under "itemId", while the doctor and case
                        // screens below use "param".
                        startActivity(Intent(this, ServiceShopDetailActivity::class.java).putExtra("itemId", info.id))
                    }
                    it.setEmptyView(NoDataView(this).setText("暂无服务~"))
                }
            findViewById<RecyclerView>(R.id.doctorRecyclerView).layoutManager =
                GridLayoutManager(this, 3)
            findViewById<RecyclerView>(R.id.doctorRecyclerView).adapter =
                BeauticianDoctorGridAdapter(it.doctor_list.toMutableList()).also {
                    it.setEmptyView(NoDataView(this).setText("暂无医师~"))
                    it.setOnItemClickListener { adapter, view, pos ->
                        val info = adapter.data[pos] as BeauticianDoctor
                        startActivity(Intent(this, BeautyDoctorDetailActivity::class.java).putExtra("param", info.id))
                    }
                }

            // As with comments, the case count comes from case_list.count rather than the size of
            // case_list.list.
            findViewById<TextView>(R.id.caseStudyCount).text = String.format("(%s)", it.case_list.count)
            findViewById<RecyclerView>(R.id.caseStudyRecyclerView).layoutManager =
                LinearLayoutManager(this)
            findViewById<RecyclerView>(R.id.caseStudyRecyclerView).adapter =
                CaseStudyListAdapter(it.case_list.list.toMutableList()).also {
                    it.setEmptyView(NoDataView(this).setText("暂无案例~"))
                    it.setOnItemClickListener { adapter, view, pos ->
                        val info = adapter.data[pos] as CaseListItem
                        startActivity(Intent(this, CaseStudyDetailActivity::class.java).putExtra("param", info.case_id))
                    }
                }

        }
    }

    override fun onClick(v: View?) {
        // The clicked view is compared with each view looked up again by id; a view not listed
        // here is ignored.
        when (v) {
            findViewById<ImageView>(R.id.backIv) -> finish()
            findViewById<TextView>(R.id.titleRight) -> {
                startActivity(Intent(this, BeautyOrderListActivity::class.java))
            }
            findViewById<TextView>(R.id.shopMoreTv) -> {
                // The service, case and comment list screens get mId and "1" through their show
                // helpers; the doctor list gets mId as the "param" extra.
                ServiceShopListActivity.show(this, mId, "1")
            }
            findViewById<TextView>(R.id.doctorMoreTv) -> {
                startActivity(Intent(this, BeautyDoctorListActivity::class.java).putExtra("param", mId))
            }
            findViewById<ImageView>(R.id.caseStudyMore) -> {
                CaseStudyListActivity.show(this, mId, "1")
            }
            findViewById<ImageView>(R.id.commentMore) -> {
                MBCommentListActivity.show(this, mId, "1")
            }
        }
    }

    /**
     * Layout inflated by the base activity; every findViewById id above must exist in it.
     */
    override fun getContentView(): Int {
        return R.layout.activity_institution_detail_layout
    }

    /**
     * Tells the base activity which view model class to create as mViewModel.
     */
    override fun providerVMClass(): Class<InstitutionViewModel> {
        return InstitutionViewModel::class.java
    }
}
