/*
 * Hosts a tabbed ViewPager of video lists, with one VideoListFragment page per label returned by
 * VideoMainViewModel. initData requests the labels, and the labelData observer builds a new pager
 * adapter from each emitted list. It then wires the adapter to the ViewPager and TabLayout. The
 * adapter reports every page as changed, and commitUpdate is called on the first primary page and
 * whenever scrolling settles.
 */
package com.milavel.medicine.ui.video.fragment

import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager

import com.google.android.material.tabs.TabLayout
import com.milavel.base.view.FragmentPagerAdapter
import com.milavel.medicine.R
import com.milavel.medicine.config.BaseVMFragment
import com.milavel.medicine.ui.qa.bean.QALabel
import com.milavel.medicine.ui.video.viewmodel.VideoMainViewModel

class VideoMainFragment : BaseVMFragment<VideoMainViewModel>() {

    /**
     * Replaced with a new adapter on every labelData emission.
     */
    private var mAdapter: FragmentPagerAdapter? = null

    override fun initData() {
        super.initData()
        // The label list arrives asynchronously through labelData, observed in startObserve.
        mViewModel?.getLabels()
    }

    override fun startObserve() {
        super.startObserve()
        mViewModel?.run {
            labelData.observe(this@VideoMainFragment) {
                injectDataToViewPager(it)
            }
        }
    }

    private fun injectDataToViewPager(list: List<QALabel>) {
        // The anonymous adapter captures this list, so page count, titles and page ids all come
        // from the same emission.
        mAdapter = object : FragmentPagerAdapter(childFragmentManager) {
            override fun getItem(position: Int): Fragment {
                return VideoListFragment.newInstance(list[position].id)
            }

            override fun getCount(): Int {
                return list.size
            }

            override fun getPageTitle(position: Int): CharSequence? {
                return list[position].name
            }

            override fun setPrimaryItem(container: ViewGroup, position: Int, item: Any) {
                super.setPrimaryItem(container, position, item)
                // commitUpdate runs only while no current fragment has been recorded, so only on
                // the first primary page set.
                if (mCurFragment == null) {
                    commitUpdate()
                }
                mCurFragment = item as Fragment
            }

            // Always report pages as changed so they are rebuilt on update
            override fun getItemPosition(item: Any): Int {
                return PagerAdapter.POSITION_NONE
            }

        }
        // Uses view!!, so this must run after the view exists; the observer is tied to this
        // fragment's lifecycle.
        view!!.findViewById<ViewPager>(R.id.viewPager).adapter = mAdapter
        view!!.findViewById<ViewPager>(R.id.viewPager)
            .addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
                override fun onPageScrollStateChanged(state: Int) {
                    super.onPageScrollStateChanged(state)
                    // Updates are committed only once the pager has come to rest, not during a
                    // swipe.
                    if (state == ViewPager.SCROLL_STATE_IDLE) {
                        mAdapter?.commitUpdate()
                    }
                }
            })
        view!!.findViewById<TabLayout>(R.id.tab_nav)
            .setupWithViewPager(view!!.findViewById<ViewPager>(R.id.viewPager))
        view!!.findViewById<TabLayout>(R.id.tab_nav).setSmoothScrollingEnabled(true)
    }

    /**
     * Page most recently made primary; null until the first setPrimaryItem call.
     */
    internal var mCurFragment: Fragment? = null
    override fun getLayoutId(): Int {
        return R.layout.fragment_video_main
    }

    override fun providerVMClass() = VideoMainViewModel::class.java
}
