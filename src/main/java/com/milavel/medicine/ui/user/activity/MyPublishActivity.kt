/*
 * Lists what the user has published in three tabbed pages and adds a publish button that opens a
 * popup menu. The bundle's "param" gives the index of the first page shown, and that index is
 * applied after injectDataToViewPager wires the pager to the tabs. Every popup choice goes through
 * checkLogin, which sends a logged-out user to SMS login instead of the chosen publish screen.
 * Video playback from the pages stops on pause, and the player gets the back key first.
 */
package com.milavel.medicine.ui.user.activity

import com.milavel.base.utils.setBackgroundDividerEnabled
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.util.Pair
import android.view.ViewGroup
import android.widget.RelativeLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.viewpager.widget.ViewPager
import cn.jzvd.Jzvd
import com.google.android.material.tabs.TabLayout
import com.qmuiteam.qmui.util.QMUIViewHelper
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.milavel.base.basic.BaseActivity
import com.milavel.base.config.AccountHelper
import com.milavel.base.utils.SimpleToast
import com.milavel.base.utils.TDevice
import com.milavel.medicine.R
import com.milavel.medicine.ui.account.activity.SmsLoginActivity
import com.milavel.medicine.ui.doctor.activity.PublishArticleActivity
import com.milavel.medicine.ui.doctor.activity.PublishVideoActivity
import com.milavel.medicine.ui.doctor.dialog.DoctorLunJianEditWindow
import com.milavel.medicine.ui.doctor.fragment.DoctorArticleMyFragment
import com.milavel.medicine.ui.doctor.fragment.DoctorVideoMyFragment
import com.milavel.medicine.ui.qa.activity.AskActivity
import com.milavel.medicine.ui.user.fragment.MyQAListFragment

class MyPublishActivity : BaseActivity() {
    private val fragments = ArrayList<Pair<String, Fragment>>()
    /**
     * Index of the page shown first. It is 0 when the bundle or the key is absent.
     */
    var pos = 0

    override fun initBundle(bundle: Bundle?): Boolean {
        pos = bundle?.getInt("param") ?: 0
        return super.initBundle(bundle)
    }

    override fun getContentView(): Int {
        return R.layout.activity_my_collect
    }

    override fun initWidget() {
        super.initWidget()

        findViewById<QMUITopBarLayout>(R.id.topbar)?.run {
            setTitle("我的发布")
            setBackgroundDividerEnabled(false)
            addLeftBackImageButton().setOnClickListener {
                finish()
            }

            // The publish button gets white text, a drawable background, 12dp of horizontal
            // padding and 5dp of vertical padding.
            val mButton = addRightTextButton("发布", QMUIViewHelper.generateViewId()).apply {
                setTextColor(Color.parseColor("#FFFFFFFF"))
                setBackgroundResource(R.drawable.rds20_4dd4c5_bg)

                val plusMargin: Int = TDevice.dipToPx(resources, 5f)

                val plusHorizontalMargin: Int = TDevice.dipToPx(resources, 12f)
                setPadding(plusHorizontalMargin, plusMargin, plusHorizontalMargin, plusMargin)
                // The cast assumes the button sits in a RelativeLayout and throws otherwise.
                // Removing the parent-top and parent-bottom rules and using wrap height keeps the
                // padded background from stretching to the full bar height, and the button is
                // centred vertically instead.
                val layoutParams: RelativeLayout.LayoutParams = layoutParams as RelativeLayout.LayoutParams
                layoutParams.removeRule(RelativeLayout.ALIGN_PARENT_TOP)
                layoutParams.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
                layoutParams.addRule(RelativeLayout.CENTER_VERTICAL)
                layoutParams.marginEnd = TDevice.dipToPx(resources, 12f)
                layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
            }
            mButton.setOnClickListener {
                DoctorLunJianEditWindow(this@MyPublishActivity) { index ->
                    if (checkLogin()) when (index) {
                        1 -> startActivity(Intent(this@MyPublishActivity, AskActivity::class.java))
                        2 -> startActivity(Intent(this@MyPublishActivity, PublishVideoActivity::class.java))
                        3 -> startActivity(Intent(this@MyPublishActivity, PublishArticleActivity::class.java))
                    }
                }.apply {
                    // Anchors the popup to the button that was clicked.
                    setPopAnchor(it)
                    show()
                }
            }
        }

        injectDataToViewPager()
    }

    /**
     * 添加数据到pagerView当中
     */
    private fun injectDataToViewPager() {
        fragments.clear()
        fragments.add(Pair("健康问答", MyQAListFragment.newInstance()))
        fragments.add(Pair("健康宣教", DoctorVideoMyFragment()))
        fragments.add(Pair("健康科普", DoctorArticleMyFragment()))
        findViewById<ViewPager>(R.id.viewPager).apply {
            adapter =
                    object : FragmentStatePagerAdapter(supportFragmentManager) {
                        override fun getItem(position: Int): Fragment = fragments[position].second

                        override fun getCount(): Int = fragments.size

                        override fun getPageTitle(position: Int): CharSequence =
                                fragments[position].first
                    }
        }
        findViewById<TabLayout>(R.id.tab_layout).setupWithViewPager(findViewById<ViewPager>(R.id.viewPager))

        // Jumps to pos without a scroll animation. ViewPager clamps an out-of-range index to the
        // first or last page.
        findViewById<ViewPager>(R.id.viewPager).setCurrentItem(pos, false)
    }
    override fun onBackPressed() {
        // The video player gets the back key first. If it consumes the key, for example to leave
        // full screen, the activity stays open.
        if (Jzvd.backPress()) {
            return
        }
        super.onBackPressed()
    }

    override fun onPause() {
        super.onPause()
        // Stops every video player so that playback does not continue after the screen leaves the
        // foreground.
        Jzvd.releaseAllVideos()
    }

    protected fun checkLogin(): Boolean {
        if (!AccountHelper.isLogin()) {
            SimpleToast.show("请登录")
            startActivity(Intent(this, SmsLoginActivity::class.java))
            return false
        }
        return true
    }
}
