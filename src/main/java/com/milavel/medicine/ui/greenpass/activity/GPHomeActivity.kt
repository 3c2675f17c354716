/*
 * Builds the green-pass home screen: initWidget wires the back button, the search link and a
 * two-column grid, and initData then sets up a two-page doctor/hospital pager before requesting
 * the department list and the banner image from GPViewModel. startObserve connects the two results
 * to the screen. Each department-list emission rebuilds the grid adapter, and the adapter's click
 * handler packs the tapped item into the "param" extra for GPDoctorListForDepartmentActivity. A
 * non-empty banner URL is loaded into the header image. mCurFragment is the only state the pager
 * adapter shares with the activity.
 */
package com.milavel.medicine.ui.greenpass.activity

import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager

import com.google.android.material.tabs.TabLayout
import com.makeramen.roundedimageview.RoundedImageView
import com.milavel.base.utils.GlideUtitls
import com.milavel.base.utils.StringUtils
import com.milavel.base.view.FragmentPagerAdapter
import com.milavel.medicine.R
import com.milavel.medicine.config.BaseVMActivity
import com.milavel.medicine.ui.greenpass.adapter.GPHomeTypeAdapter
import com.milavel.medicine.ui.greenpass.fragment.GPDoctorFragment
import com.milavel.medicine.ui.greenpass.fragment.GPHospitalFragment
import com.milavel.medicine.ui.greenpass.viewmodel.GPViewModel
import com.milavel.medicine.view.GridDividerDecoration

import java.io.Serializable

class GPHomeActivity : BaseVMActivity<GPViewModel>() {
    private var mCurFragment: Fragment? = null
    private lateinit var mAdapter: FragmentPagerAdapter

    override fun initWidget() {
        super.initWidget()
        findViewById<ImageView>(R.id.backIv).setOnClickListener { finish() }
        // Two columns per row; the decoration below is given a transparent colour and the dp_10
        // dimension for spacing between cells.
        findViewById<RecyclerView>(R.id.recyclerView).layoutManager = GridLayoutManager(this,2)
        findViewById<RecyclerView>(R.id.recyclerView).addItemDecoration(
            GridDividerDecoration(
                this,
                R.color.transparent,
                R.dimen.dp_10
            )
        )
        findViewById<TextView>(R.id.searchTv).setOnClickListener {
            startActivity(Intent(this, GPSearchDoctorActivity::class.java))
        }
    }

    override fun initData() {
        super.initData()
        // The pager and tabs are built before either request is sent, so they appear whatever the
        // network results are.
        injectDataToViewPager()
        // The list comes back asynchronously through depAdsListResp, which startObserve handles.
        mViewModel.departmentList("2")
        mViewModel.gpHomeBannerImg()
    }

    override fun startObserve() {
        super.startObserve()
        // Every emission replaces the adapter with a new one over a mutable copy of the list. The
        // click listener reads from the same emitted list, so a position maps to the item shown at
        // that position.
        mViewModel.depAdsListResp.observe(this, Observer { list->
            findViewById<RecyclerView>(R.id.recyclerView).adapter = GPHomeTypeAdapter(list.toMutableList()).apply {
                setOnItemClickListener{_, _, position ->
                    val item: Any? = list[position]
                    val intent = Intent(this@GPHomeActivity, GPDoctorListForDepartmentActivity::class.java)
                    // Put the clicked item as the "param" extra using the overload matching its type
                    when (item) {
                        // The null cast selects a single overload so the call is not ambiguous.
                        // Branches are tested in order, so boxed primitives are matched before the
                        // broader Serializable branch, which would also accept them.
                        null -> intent.putExtra("param", null as Serializable?)
                        is Int -> intent.putExtra("param", item)
                        is Long -> intent.putExtra("param", item)
                        is CharSequence -> intent.putExtra("param", item)
                        is String -> intent.putExtra("param", item)
                        is Float -> intent.putExtra("param", item)
                        is Double -> intent.putExtra("param", item)
                        is Char -> intent.putExtra("param", item)
                        is Short -> intent.putExtra("param", item)
                        is Boolean -> intent.putExtra("param", item)
                        is Serializable -> intent.putExtra("param", item)
                        is Bundle -> intent.putExtra("param", item)
                        is Parcelable -> intent.putExtra("param", item)
                        is Array<*> -> when {
                            // Object arrays are passed as Serializable. An array of any other
                            // element type reaches the throwing branch and crashes the click.
                            item.isArrayOf<CharSequence>() -> intent.putExtra("param", item as Serializable)
                            item.isArrayOf<String>() -> intent.putExtra("param", item as Serializable)
                            item.isArrayOf<Parcelable>() -> intent.putExtra("param", item as Serializable)
                            else -> throw RuntimeException("Intent extra param has wrong type " + item.javaClass.name)
                        }
                        is IntArray -> intent.putExtra("param", item)
                        is LongArray -> intent.putExtra("param", item)
                        is FloatArray -> intent.putExtra("param", item)
                        is DoubleArray -> intent.putExtra("param", item)
                        is CharArray -> intent.putExtra("param", item)
                        is ShortArray -> intent.putExtra("param", item)
                        is BooleanArray -> intent.putExtra("param", item)
                        else -> throw RuntimeException("Intent extra param has wrong type " + item.javaClass.name)
                    }
                    // Reached only when a branch above stored the extra; an unsupported item type
                    // throws before any navigation.
                    startActivity(intent)
                }
            }
        })
        mViewModel.gpHomeBannerImg.observe(this, Observer {
            // An empty URL skips loading and leaves the layout's own image in place.
            if(it.url.isNotEmpty()){
                findViewById<RoundedImageView>(R.id.gpHomeImg).apply {
                    GlideUtitls.loadPhoto(this@GPHomeActivity, this, StringUtils.getPhoto(it.url))
                }
            }
        })
    }

    override fun getContentView(): Int = R.layout.activity_gp_home_layout

    override fun providerVMClass(): Class<GPViewModel> = GPViewModel::class.java

    /**
     * 填充数据到视图
     */
    private fun injectDataToViewPager() {
        // Kept in a lateinit field, so initData must run before anything reads mAdapter.
        mAdapter = object : FragmentPagerAdapter(supportFragmentManager) {

            override fun getPageTitle(position: Int): CharSequence {
                // getCount is fixed at 2, so position 0 is the doctor tab and position 1 is the
                // hospital tab.
                return if (position == 0) "医生" else  "医院"
            }

            override fun getItem(position: Int): Fragment {
                // Each call constructs a fresh fragment instance; no instance is kept here.
                return if(position == 0) GPDoctorFragment() else GPHospitalFragment()
            }

            override fun getItemPosition(`object`: Any): Int {
                // Reports every page as no longer present, so a data-set change makes the
                // ViewPager drop its pages and request new ones via getItem.
                return POSITION_NONE
            }

            override fun setPrimaryItem(container: ViewGroup, position: Int, `object`: Any) {
                super.setPrimaryItem(container, position, `object`)
                // commitUpdate runs only on the first primary-item call, while mCurFragment is
                // still null. After that, the field just tracks the current page.
                if (null == mCurFragment)
                    commitUpdate()
                // The cast holds because getItem only ever returns Fragment instances.
                mCurFragment = `object` as Fragment
            }

            override fun getCount(): Int = 2
        }
        findViewById<ViewPager>(R.id.viewPager).apply {
            adapter = mAdapter
        }
        findViewById<TabLayout>(R.id.tabLayout).apply {
            // Tab labels come from getPageTitle, and selecting a tab moves the pager.
            setupWithViewPager(this@GPHomeActivity.findViewById<ViewPager>(R.id.viewPager))
            isSmoothScrollingEnabled = true
        }
    }

}
