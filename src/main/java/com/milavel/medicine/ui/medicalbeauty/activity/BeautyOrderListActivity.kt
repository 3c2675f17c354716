/*
 * Presents orders as five swipeable tabs, each backed by a BeautyOrderListFragment created with a
 * status code from "1" to "5". initData builds the title and fragment pairs and wires them into a
 * ViewPager adapter. It then links the TabLayout, so the tab labels come from the pair titles.
 */
package com.milavel.medicine.ui.medicalbeauty.activity

import com.milavel.base.utils.setBackgroundDividerEnabled
import android.util.Pair
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.milavel.medicine.R
import com.milavel.medicine.config.BaseVMActivity
import com.milavel.medicine.ui.medicalbeauty.fragment.BeautyOrderListFragment
import com.milavel.medicine.ui.medicalbeauty.viewmodel.BeautyOrderViewModel

class BeautyOrderListActivity : BaseVMActivity<BeautyOrderViewModel>() {
    /**
     * The adapter below reads from this list, and its index order is the tab order. It holds
     * android.util.Pair entries, with first as the title and second as the fragment.
     */
    private val fragments = mutableListOf<Pair<String, Fragment>>()
    override fun getContentView(): Int {
        return R.layout.activity_beauty_order_list_layout
    }

    override fun initWidget() {
        super.initWidget()
        findViewById<QMUITopBarLayout>(R.id.topBar).apply {
            this.setBackgroundDividerEnabled(false)
            this.setTitle("订单列表")
            this.addLeftBackImageButton().setOnClickListener {
                finish()
            }
        }
    }

    override fun initData() {
        super.initData()
        injectDataToViewPager()
    }

    private fun injectDataToViewPager() {
        // Clearing first keeps the tabs from doubling if this method runs again.
        fragments.clear()
        fragments.add(Pair("全部", BeautyOrderListFragment.newInstance("1")))
        fragments.add(Pair("待付款", BeautyOrderListFragment.newInstance("2")))
        fragments.add(Pair("待使用", BeautyOrderListFragment.newInstance("3")))
        fragments.add(Pair("待评价", BeautyOrderListFragment.newInstance("4")))
        fragments.add(Pair("退款", BeautyOrderListFragment.newInstance("5")))
        val viewPager = findViewById<ViewPager>(R.id.viewPager)
        // With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, only the visible page's fragment is moved to
        // the resumed state. The state-saving adapter may destroy off-screen fragments and later
        // restore them from saved state.
        viewPager.adapter = object : FragmentStatePagerAdapter(
            supportFragmentManager,
            BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT
        ) {
            override fun getItem(position: Int): Fragment {
                // Returns the prebuilt instance for the position instead of creating a new
                // fragment.
                return fragments[position].second
            }

            override fun getCount(): Int {
                return fragments.size
            }

            override fun getPageTitle(position: Int): CharSequence? {
                return fragments[position].first
            }

        }
        val tabLayout = findViewById<TabLayout>(R.id.tab_layout)
        // This builds the tabs from getCount and getPageTitle and keeps tab selection and page
        // swipes in sync.
        tabLayout.setupWithViewPager(viewPager)
    }

    override fun providerVMClass(): Class<BeautyOrderViewModel>? {
        return BeautyOrderViewModel::class.java
    }


}
