/*
 * Shows the user's after-sales requests in four tabs. Each tab is a SaleListFragment built with a
 * status code, paged by a ViewPager and labelled by a TabLayout. initData rebuilds the list of
 * title/fragment pairs, and the adapter reads it by position.
 */
package com.milavel.medicine.ui.user.activity

import com.milavel.base.utils.setBackgroundDividerEnabled
import android.util.Pair
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.milavel.base.basic.BaseActivity
import com.milavel.medicine.R
import com.milavel.medicine.ui.user.fragment.SaleListFragment

class MySaleActivity : BaseActivity() {

    override fun getContentView(): Int = R.layout.activity_my_sale

    override fun initWidget() {
        super.initWidget()
        //标题
        findViewById<QMUITopBarLayout>(R.id.topbar)?.also { topbar ->
            topbar.setTitle("我的售后")
            topbar.setBackgroundDividerEnabled(false)
            topbar.addLeftBackImageButton().setOnClickListener {
                finish()
            }
        }
    }

    /**
     * Each Pair holds the tab title first and the fragment second. The capacity of 2 is only the
     * starting size and grows to the four entries added.
     */
    private val fragments = ArrayList<Pair<String, Fragment>>(2)

    override fun initData() {
        super.initData()
        injectDataToViewPager()
    }

    private fun injectDataToViewPager() {
        fragments.also {
            // Clearing first keeps a repeated call from appending a second set of tabs.
            it.clear()
            // Codes "0", "1", "3" and "4" go with the tabs All, Processing, Completed and Closed;
            // no tab here passes "2".
            it.add(Pair("全部", SaleListFragment.newInstance("0")))
            it.add(Pair("处理中", SaleListFragment.newInstance("1")))
            it.add(Pair("已完成", SaleListFragment.newInstance("3")))
            it.add(Pair("已关闭", SaleListFragment.newInstance("4")))
        }
        findViewById<ViewPager>(R.id.viewPager).adapter =
            object : FragmentStatePagerAdapter(supportFragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
                override fun getItem(position: Int): Fragment = fragments[position].second
                override fun getCount(): Int = fragments.size
                override fun getPageTitle(position: Int): CharSequence? = fragments[position].first
            }
        findViewById<TabLayout>(R.id.tab_layout).also {
            // Tab labels come from the adapter's getPageTitle, so they follow the first element of
            // each pair.
            it.setupWithViewPager(findViewById(R.id.viewPager))
        }
    }
}
