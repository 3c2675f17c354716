/*
 * Shows a tab strip over a ViewPager with one DrugListFragment per label loaded by
 * ShopMainViewModel; initData requests the labels and the labelData observer builds the pager. The
 * shared search text mQuery is stored by setQuery, forwarded to the current page, and pushed again
 * to each page when it becomes primary. The pager adapter reports POSITION_NONE for every page and
 * calls commitUpdate on the first primary page and whenever scrolling settles.
 */
package com.milavel.medicine.ui.shop.fragment

import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.milavel.base.utils.argument
import com.milavel.base.view.FragmentPagerAdapter
import com.milavel.medicine.R
import com.milavel.medicine.config.BaseVMFragment
import com.milavel.medicine.ui.qa.bean.QALabel
import com.milavel.medicine.ui.shop.viewmodel.ShopMainViewModel

class DrugViewPagerFragment :
    BaseVMFragment<ShopMainViewModel>() {

    /**
     * Search text passed to every page on creation and to each page that becomes current.
     */
    var mQuery by argument("")
    /**
     * Last page given to setPrimaryItem; until then it is null, so setQuery only stores the text.
     */
    var mCurFragment: Fragment? = null
    companion object {
        fun show(query: String): DrugViewPagerFragment {
            val fragment = DrugViewPagerFragment()
            fragment.mQuery = query
            return fragment
        }
    }
    private var mAdapter: FragmentPagerAdapter? = null

    override fun initData() {
        super.initData()
        mViewModel?.getLabels()
    }

    fun setQuery(query: String) {
        mQuery = query
        // The cast holds because getItem creates only DrugListFragment pages.
        mCurFragment?.let {
            (it as DrugListFragment).setQuery(mQuery)
        }
    }

    override fun startObserve() {
        super.startObserve()
        mViewModel?.labelData?.observe(this) { list ->
            injectDataToViewPager(list)
        }
    }

    private fun injectDataToViewPager(list: List<QALabel>) {

        // Each labelData emission replaces the adapter with one built from the new list.
        mAdapter = object : FragmentPagerAdapter(childFragmentManager) {
            override fun getItem(position: Int): Fragment {
                // Each page is built from its label's id and the query current at creation time.
                return DrugListFragment.show(list[position].id, mQuery)
            }

            override fun getCount(): Int {
                return list.size
            }

            override fun getPageTitle(position: Int): CharSequence? {
                return list[position].name
            }

            override fun setPrimaryItem(container: ViewGroup, position: Int, item: Any) {
                super.setPrimaryItem(container, position, item)
                val curFragment = item as Fragment
                // commitUpdate runs only while no page has been primary yet, that is on the first
                // call.
                if (mCurFragment == null) {
                    commitUpdate()
                }
                // A page is re-sent the query only when it becomes the current page, so pages that
                // were not current during a setQuery call catch up here.
                if (curFragment != mCurFragment) {
                    (curFragment as DrugListFragment).setQuery(mQuery)
                }
                mCurFragment = curFragment
            }

            override fun getItemPosition(`object`: Any): Int {
                return POSITION_NONE //使fragment切换之前数据更新，且重新创建
            }
        }


        val viewPager = requireView().findViewById<ViewPager>(R.id.viewPager)
        viewPager.adapter = mAdapter

        viewPager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageScrollStateChanged(state: Int) {
                super.onPageScrollStateChanged(state)
                // Pending page updates are committed only once a swipe has settled to idle.
                if (state == ViewPager.SCROLL_STATE_IDLE) {
                    mAdapter?.commitUpdate()
                }
            }
        }
        )

        // TabLayout指示器
        val tabLayout = requireView().findViewById<TabLayout>(R.id.tab_nav)
        // Tab titles come from getPageTitle, which returns the label names.
        tabLayout.setupWithViewPager(requireView().findViewById(R.id.viewPager))
        tabLayout.isSmoothScrollingEnabled = true
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_shop_viewpager
    }

    override fun providerVMClass(): Class<ShopMainViewModel>? {
        return ShopMainViewModel::class.java
    }
}
