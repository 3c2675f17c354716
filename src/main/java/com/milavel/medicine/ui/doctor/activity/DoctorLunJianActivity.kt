/*
 * Hosts three content tabs in a ViewPager tied to a TabLayout, together with a publish button in
 * the top bar and a doctor-onboarding button. The publish button opens a popup anchored to itself,
 * whose callback passes a choice code. After a login check, codes 1, 2 and 3 open the ask,
 * video-publishing and article-publishing screens. The onboarding button also needs a logged-in
 * account before it opens DoctorEnterActivity. Back presses and pausing go through Jzvd first, so
 * a playing video handles Back and all videos are released when the screen pauses.
 */
package com.milavel.medicine.ui.doctor.activity

import com.milavel.base.utils.setBackgroundDividerEnabled
import android.content.Intent
import android.graphics.Color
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
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton
import com.milavel.base.basic.BaseActivity
import com.milavel.base.config.AccountHelper
import com.milavel.base.utils.SimpleToast
import com.milavel.base.utils.TDevice
import com.milavel.base.view.SimplexToast
import com.milavel.medicine.R
import com.milavel.medicine.ui.account.activity.SmsLoginActivity
import com.milavel.medicine.ui.doctor.dialog.DoctorLunJianEditWindow
import com.milavel.medicine.ui.qa.activity.AskActivity
import com.milavel.medicine.ui.qa.fragment.QAListFragment
import com.milavel.medicine.ui.subject.fragment.SubjectHomeListFragment
import com.milavel.medicine.ui.video.fragment.VideoListFragment

class DoctorLunJianActivity : BaseActivity() {
    override fun getContentView() = R.layout.activity_doctor_lunjian

    /**
     * Each pair holds a tab title and its fragment. The list index is the page position used by
     * the adapter.
     */
    private val fragments = ArrayList<Pair<String, Fragment>>()

    override fun initWidget() {
        super.initWidget()
        findViewById<QMUITopBarLayout>(R.id.topbar)?.apply {
            setTitle("医生论健")
            setBackgroundDividerEnabled(false)
            addLeftBackImageButton().setOnClickListener { finish() }
            // Styles the right text button as a rounded button: white text, 12dp horizontal
            // padding and 5dp vertical padding.
            val rightBtn = addRightTextButton("发布", QMUIViewHelper.generateViewId()).apply {
                setTextColor(Color.parseColor("#FFFFFFFF"))
                setBackgroundResource(R.drawable.rds20_4dd4c5_bg)
                val dp5 = TDevice.dipToPx(this.resources, 5f)
                val dp12 = TDevice.dipToPx(this.resources, 12f)
                setPadding(dp12, dp5, dp12, dp5)
                // The cast assumes the top bar lays out its buttons in a RelativeLayout. Dropping
                // the top and bottom alignment and wrapping the height lets the button sit centred
                // instead of filling the bar's height.
                val layoutParams = this.layoutParams as RelativeLayout.LayoutParams
                layoutParams.removeRule(RelativeLayout.ALIGN_PARENT_TOP)
                layoutParams.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
                layoutParams.addRule(RelativeLayout.CENTER_VERTICAL)
                layoutParams.marginEnd = TDevice.dipToPx(this.resources, 12f)
                layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
            }
            rightBtn.setOnClickListener { view ->
                val editWindow = DoctorLunJianEditWindow(this@DoctorLunJianActivity) {
                    // Login is checked only after an option is chosen. If not logged in, the user
                    // goes to SMS login instead of a publishing screen.
                    if (checkLogin()) {
                        // Codes other than 1, 2 and 3 open nothing.
                        when (it) {
                            1 -> startActivity(Intent(this@DoctorLunJianActivity, AskActivity::class.java))
                            2 -> startActivity(Intent(this@DoctorLunJianActivity, PublishVideoActivity::class.java))
                            3 -> startActivity(Intent(this@DoctorLunJianActivity, PublishArticleActivity::class.java))
                        }
                    }
                }
                editWindow.setPopAnchor(view)
                editWindow.show()
            }
        }
        injectDataToViewPager()
        findViewById<QMUIRoundButton>(R.id.bt_doctor_enter).setOnClickListener {
            if (!AccountHelper.isLogin()) {
                SimplexToast.show("请先登录")
                startActivity(Intent(this@DoctorLunJianActivity, SmsLoginActivity::class.java))
                return@setOnClickListener
            }
            startActivity(Intent(this@DoctorLunJianActivity, DoctorEnterActivity::class.java))
        }
    }

    private fun injectDataToViewPager() {
        // Clearing first means a repeated call rebuilds the three tabs instead of adding more.
        fragments.clear()
        fragments.add(Pair("健康问答", QAListFragment.newInstance(null)))
        fragments.add(Pair("健康宣教", VideoListFragment.newInstance("0")))
        fragments.add(Pair("健康科普", SubjectHomeListFragment.newInstance("0")))
        // The adapter returns the prebuilt fragment instances. getCount and getPageTitle read the
        // same list, so titles stay matched to pages.
        findViewById<ViewPager>(R.id.viewPager).adapter = object :
            FragmentStatePagerAdapter(supportFragmentManager) {
            override fun getItem(position: Int): Fragment {
                return fragments[position].second
            }

            override fun getCount(): Int {
                return fragments.size
            }

            override fun getPageTitle(position: Int): CharSequence {
                return fragments[position].first
            }
        }
        // Tabs are created from the adapter's page titles, in list order.
        findViewById<TabLayout>(R.id.tab_layout).setupWithViewPager(findViewById<ViewPager>(R.id.viewPager))
    }

    override fun onBackPressed() {
        // If Jzvd reports that it handled the press, the activity stays open.
        if (Jzvd.backPress()) {
            return
        }
        super.onBackPressed()
    }

    override fun onPause() {
        super.onPause()
        Jzvd.releaseAllVideos()
    }

    /**
     * Shared by the publish options. It returns false after showing a toast and starting SMS
     * login.
     */
    protected fun checkLogin(): Boolean {
        if (!AccountHelper.isLogin()) {
            SimpleToast.show("请登录")
            startActivity(Intent(this@DoctorLunJianActivity, SmsLoginActivity::class.java))
            return false
        }
        return true
    }
}
