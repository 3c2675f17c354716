/*
 * Shows the user's browsing history in three tabs for articles, videos and goods. Every fragment
 * is created with the code "2" and paged in a ViewPager linked to a TabLayout. The video tab plays
 * through Jzvd, so back presses go to Jzvd first and all videos are released when the activity
 * pauses.
 */
package com.milavel.medicine.ui.user.activity

import com.milavel.base.utils.setBackgroundDividerEnabled
import android.util.Pair
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.viewpager.widget.ViewPager
import cn.jzvd.Jzvd
import com.google.android.material.tabs.TabLayout
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.milavel.base.basic.BaseActivity
import com.milavel.medicine.R
import com.milavel.medicine.ui.user.fragment.CollectDrugListFragment
import com.milavel.medicine.ui.user.fragment.CollectSubjectListFragment
import com.milavel.medicine.ui.user.fragment.CollectVideoFragment

class MyScanActivity : BaseActivity() {

    override fun getContentView(): Int = R.layout.activity_my_collect

    override fun initWidget() {
        super.initWidget()
        //标题
        findViewById<QMUITopBarLayout>(R.id.topbar)?.also { topbar ->
            topbar.setTitle("浏览记录")
            topbar.setBackgroundDividerEnabled(false)
            topbar.addLeftBackImageButton().setOnClickListener {
                finish()
            }
        }
    }

    /**
     * Title first, fragment second; refilled in full by injectDataToViewPager.
     */
    private val fragments = ArrayList<Pair<String, Fragment>>()

    override fun initData() {
        super.initData()
        injectDataToViewPager()
    }

    private fun injectDataToViewPager() {
        fragments.also {
            // Clearing first keeps a repeated call from duplicating the tabs.
            it.clear()
            it.add(Pair("文章", CollectSubjectListFragment.newInstance("2")))
            it.add(Pair("视频", CollectVideoFragment.newInstance("2")))
            it.add(Pair("商品", CollectDrugListFragment.newInstance("2")))
        }
        // The one-argument constructor uses BEHAVIOR_SET_USER_VISIBLE_HINT, so every loaded page
        // may be resumed, unlike the resume-only behaviour in MySaleActivity.
        findViewById<ViewPager>(R.id.viewPager).adapter = object : FragmentStatePagerAdapter(supportFragmentManager) {
            override fun getItem(position: Int): Fragment = fragments[position].second
            override fun getCount(): Int = fragments.size
            override fun getPageTitle(position: Int): CharSequence? = fragments[position].first
        }
        findViewById<TabLayout>(R.id.tab_layout).also {
            it.setupWithViewPager(findViewById(R.id.viewPager))
        }
    }

    override fun onBackPressed() {
        // Jzvd.backPress returns true when it handled the press itself, such as leaving
        // full-screen playback. In that case the activity stays open.
        if (Jzvd.backPress()) {
            return
        }
        super.onBackPressed()
    }

    override fun onPause() {
        super.onPause()
        // Runs on every pause, so any playing video stops whenever this screen leaves the
        // foreground, not only when it is closed.
        Jzvd.releaseAllVideos()
    }

}
