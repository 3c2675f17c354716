/*
 * Shows the user's reserved consultations as six tabs. Each tab pairs a title with a filter
 * string, and that string is passed to GPMyReserveOrderListFragment.newInstance. The fragments are
 * built once into a list, and a FragmentStatePagerAdapter reads both pages and titles from that
 * list. A TabLayout is bound to the pager.
 */
package com.milavel.medicine.ui.greenpass.activity

import com.milavel.base.utils.setBackgroundDividerEnabled
import android.util.Pair

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.viewpager.widget.ViewPager

import com.google.android.material.tabs.TabLayout
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.milavel.base.basic.BaseActivity
import com.milavel.medicine.R
import com.milavel.medicine.ui.greenpass.fragment.GPMyReserveOrderListFragment

class GPMyReserveOrderActivity : BaseActivity() {

    /**
     * Pairs of tab title and the fragment it opens; indexes match pager positions.
     */
    private val fragments = ArrayList<Pair<String, Fragment>>()

    override fun initWidget() {
        super.initWidget()
        // Safe call: if the layout has no topbar view, the title and back button are simply not
        // set.
        findViewById<QMUITopBarLayout>(R.id.topbar)?.apply {
            setTitle("我预约的专家问诊")
            setBackgroundDividerEnabled(false)
            addLeftBackImageButton().setOnClickListener { finish() }
        }
    }

    override fun initData() {
        super.initData()
        injectDataToViewPager()
    }


    private fun injectDataToViewPager() {

        val titles = listOf(Pair("全部",""),Pair("待付款","1"),Pair("待使用","2") ,
            Pair("待评价","3") , Pair("已完成","4"), Pair("已取消","5"))


        // Cleared first so a repeated call rebuilds the six tabs instead of appending duplicates.
        fragments.clear()
        for (item: Pair<String, String> in titles) {
            // The first tab passes an empty filter string; the others pass "1" through "5".
            fragments.add(Pair(item.first, GPMyReserveOrderListFragment.newInstance(item.second)))
        }
        findViewById<ViewPager>(R.id.viewPager).apply {
            // getItem and getPageTitle index the same list that sets getCount, so positions always
            // stay within its size.
            adapter = object : FragmentStatePagerAdapter(supportFragmentManager) {
                override fun getItem(position: Int): Fragment {
                    return fragments[position].second
                }

                override fun getCount(): Int = fragments.size

                override fun getPageTitle(position: Int): CharSequence? {
                    return fragments[position].first
                }
            }

        }
        findViewById<TabLayout>(R.id.tab_nav).apply {
            setupWithViewPager(this@GPMyReserveOrderActivity.findViewById<ViewPager>(R.id.viewPager))
        }
    }

    override fun getContentView(): Int = R.layout.activity_gp_my_reserve_order_layout
}
