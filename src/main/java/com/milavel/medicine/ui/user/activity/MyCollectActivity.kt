/*
 * Shows the user's saved articles, videos and products as three swipeable tabs under a top bar.
 * All three fragments are created with the same argument, "1", and are kept in fragments for the
 * pager adapter. Because one tab plays video, the back key and onPause both go through the Jzvd
 * player first.
 */
package com.milavel.medicine.ui.user.activity

import com.milavel.base.utils.setBackgroundDividerEnabled
import android.util.Pair

import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager

import cn.jzvd.Jzvd

import com.google.android.material.tabs.TabLayout
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.milavel.medicine.R
import com.milavel.medicine.ui.user.fragment.CollectDrugListFragment
import com.milavel.medicine.ui.user.fragment.CollectSubjectListFragment
import com.milavel.medicine.ui.user.fragment.CollectVideoFragment

class MyCollectActivity : com.milavel.base.basic.BaseActivity() {

    /**
     * Holds the tab titles and their fragments in display order, and the adapter reads from this
     * list.
     */
    private val fragments = ArrayList<Pair<String, Fragment>>()

    override fun getContentView(): Int {
        return R.layout.activity_my_collect
    }

    override fun initWidget() {
        super.initWidget()
        findViewById<QMUITopBarLayout>(R.id.topbar)?.run {
            setTitle("我的收藏")
            setBackgroundDividerEnabled(false)
            addLeftBackImageButton().setOnClickListener { finish() }
        }
    }

    override fun initData() {
        super.initData()
        injectDataToViewPager()
    }

    private fun injectDataToViewPager() {
        // The list is cleared first so that a repeated call does not add the three pages again.
        fragments.clear()
        fragments.add(Pair<String, Fragment>("文章", CollectSubjectListFragment.newInstance("1")))
        fragments.add(Pair<String, Fragment>("视频", CollectVideoFragment.newInstance("1")))
        fragments.add(Pair<String, Fragment>("商品", CollectDrugListFragment.newInstance("1")))
        val adapter = object : androidx.fragment.app.FragmentStatePagerAdapter(supportFragmentManager) {
            override fun getItem(position: Int): Fragment {
                return fragments[position].second
            }

            override fun getCount(): Int {
                return fragments.size
            }

            override fun getPageTitle(position: Int): CharSequence? {
                return fragments[position].first
            }
        }
        findViewById<ViewPager>(R.id.viewPager).adapter = adapter

        // Tab titles come from getPageTitle, which is the first value of each pair.
        findViewById<TabLayout>(R.id.tab_layout).setupWithViewPager(findViewById(R.id.viewPager))
    }

    override fun onBackPressed() {
        // If the player handles the back press, the activity stays open and super is not called.
        if (Jzvd.backPress()) {
            return
        }
        super.onBackPressed()
    }

    override fun onPause() {
        super.onPause()
        // Every player is released when the activity pauses, so video stops when the user leaves
        // this screen.
        Jzvd.releaseAllVideos()
    }
}
