/*
 * Shows the user's orders as two swipeable pages, one for each kind of order, with tabs placed in
 * the centre of the top bar. initWidget builds the TabLayout and stores it in mTabLayout. initData
 * then fills the fragments list, attaches a pager adapter that reads from that list, and links the
 * tabs to the pager. Because the tabs are created in initWidget, that step has to run before
 * initData.
 */
package com.milavel.medicine.ui.user.activity

import com.milavel.base.utils.setBackgroundDividerEnabled
import android.graphics.Color
import android.util.Pair
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.milavel.base.basic.BaseActivity
import com.milavel.medicine.R
import com.milavel.medicine.ui.user.fragment.OrderFragment
import com.milavel.medicine.ui.user.fragment.VideoOrderListFragment
import kotlin.properties.Delegates

class MyOrderActivity : BaseActivity() {

    /**
     * Delegates.notNull throws IllegalStateException if this is read before initWidget assigns it.
     */
    private var mTabLayout by Delegates.notNull<TabLayout>()
    private val fragments = ArrayList<Pair<String, Fragment>>(2)

    override fun getContentView(): Int {
        return R.layout.activity_my_order
    }

    override fun initWidget() {
        super.initWidget()
        findViewById<QMUITopBarLayout>(R.id.topbar).run {
            setBackgroundDividerEnabled(false)
            mTabLayout = TabLayout(this@MyOrderActivity).apply {
                tabMode = TabLayout.MODE_FIXED
                setTabTextColors(Color.parseColor("#777777"), Color.parseColor("#323232"))
                setSelectedTabIndicatorColor(Color.parseColor("#4DD4C5"))
                // Sizes the selection indicator to the tab's content rather than to the full tab
                // width.
                isTabIndicatorFullWidth = false
            }
            setCenterView(mTabLayout)
            addLeftBackImageButton().setOnClickListener { finish() }
        }

    }

    override fun initData() {
        super.initData()
        if (mTabLayout != null) {
            injectDataToViewPager()
        }
    }

    private fun injectDataToViewPager() {
        // Clearing first keeps the list at exactly two pages if this method runs again.
        fragments.clear()
        fragments.add(Pair("商品订单", OrderFragment.newInstance("")))
        fragments.add(Pair("视频订单", VideoOrderListFragment()))
        findViewById<ViewPager>(R.id.viewPager).run {
            adapter =
                object : FragmentStatePagerAdapter(supportFragmentManager) {
                    override fun getItem(position: Int): Fragment = fragments[position].second

                    override fun getCount(): Int = fragments.size

                    override fun getPageTitle(position: Int): CharSequence? =
                        fragments[position].first
                }
        }
        // Tab titles come from getPageTitle, so the tabs follow the order in which the pages were
        // added to fragments.
        mTabLayout.setupWithViewPager(findViewById<ViewPager>(R.id.viewPager))

    }
}
