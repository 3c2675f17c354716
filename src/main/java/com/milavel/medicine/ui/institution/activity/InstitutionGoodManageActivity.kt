/*
 * Shows one institution's items in three tabs driven by a ViewPager, each tab backed by a
 * GoodManageFragment for one status code, with a shared bottom bar whose buttons act on the
 * fragment of the selected tab. initBundle must run first, since mId and mType feed the title, the
 * add button target and every fragment. initData fills the fragments list, and the click handlers
 * in initWidget index that list by the TabLayout's selected position. Tab order in the list must
 * therefore match the tab order on screen.
 */
package com.milavel.medicine.ui.institution.activity

import com.milavel.base.utils.setBackgroundDividerEnabled
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.util.Pair
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.qmuiteam.qmui.util.QMUIViewHelper
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.milavel.base.basic.BaseActivity
import com.milavel.base.media.Util
import com.milavel.base.utils.SimpleToast
import com.milavel.base.utils.absValue
import com.milavel.base.utils.drawableImg
import com.milavel.medicine.R
import com.milavel.medicine.ui.institution.fragment.GoodManageFragment
import java.io.Serializable
import java.util.ArrayList

/**
 * mType 1 selects goods screens (title and add activity); any other value selects project screens.
 */
class InstitutionGoodManageActivity : BaseActivity() {

    data class Params(var id: String, var type: Int): Serializable

    var mId = ""
    var mType = 1
    /**
     * Each entry pairs a tab title with its fragment; the list order is the tab order.
     */
    private val fragments = ArrayList<Pair<String, GoodManageFragment>>(2)

    override fun initBundle(bundle: Bundle?): Boolean {
        // Reads the Params object stored under "param"; an empty id shows a toast and returns
        // false instead of calling the base implementation.
        val params = bundle?.getSerializable("param") as Params
        mId = params.id
        mType = params.type
        return if (TextUtils.isEmpty(mId)) {
            SimpleToast.show("缺少参数")
            false
        } else {
            super.initBundle(bundle)
        }
    }

    override fun initWidget() {
        super.initWidget()
        findViewById<QMUITopBarLayout>(R.id.topbar)?.let {
            it.setTitle(if (mType == 1) "商品管理" else "项目管理")
            it.setBackgroundDividerEnabled(false)
            it.addLeftBackImageButton().setOnClickListener { finish() }
            it.addRightImageButton(R.mipmap.ic_shop_good_add, QMUIViewHelper.generateViewId()).setOnClickListener {
                if (mType == 1) {
                    val intent = Intent(this, InstitutionGoodAddActivity::class.java)
                        .apply { putExtra("param", mId as CharSequence) }
                    startActivity(intent)
                } else {
                    val intent = Intent(this, InstitutionProjectAddActivity::class.java)
                        .apply { putExtra("param", mId as CharSequence) }
                    startActivity(intent)
                }
            }
        }
        // 20 dp converted to pixels, used as the size argument for the tvAll drawable.
        val dp20 by lazy { Util.dipTopx(this, 20F) }
        findViewById<TextView>(R.id.tvAll).drawableImg(3, R.mipmap.ic_receiver_state_normal, dp20)
        findViewById<TextView>(R.id.tvAll).setOnClickListener {
            // The action goes to the fragment of the selected tab, e.g. selecting the second tab
            // calls setAll on the second fragment.
            fragments[findViewById<TabLayout>(R.id.tab_layout).selectedTabPosition].second.setAll()
        }
        findViewById<TextView>(R.id.tvInto).setOnClickListener {
            // The label text selects the action, and onTabSelected rewrites it, so on tabs 0 and 2
            // this calls bathEdit and on tab 1 it calls bathUp.
            if (findViewById<TextView>(R.id.tvInto).absValue() == "批量编辑") {
                fragments[findViewById<TabLayout>(R.id.tab_layout).selectedTabPosition].second.bathEdit()
            } else {
                fragments[findViewById<TabLayout>(R.id.tab_layout).selectedTabPosition].second.bathUp()
            }
        }
        findViewById<TextView>(R.id.tvInto1).setOnClickListener {
            // On tab 0 this calls bathDown, and on tabs 1 and 2 it calls bathDelete, following the
            // labels set in onTabSelected.
            if (findViewById<TextView>(R.id.tvInto1).absValue() == "批量下架") {
                fragments[findViewById<TabLayout>(R.id.tab_layout).selectedTabPosition].second.bathDown()
            } else {
                fragments[findViewById<TabLayout>(R.id.tab_layout).selectedTabPosition].second.bathDelete()
            }
        }
    }

    override fun initData() {
        super.initData()
        injectDataToViewPager()
    }

    private fun injectDataToViewPager() {
        // Clearing first keeps a repeated call from appending a second set of three tabs.
        fragments.clear()
        // Status codes differ from tab order: tab 0 uses "1", tab 1 uses "2", tab 2 uses "0". Each
        // fragment also receives the tvAll view.
        fragments.add(
            Pair(
                "售卖中", GoodManageFragment.newInstance(
                    mId, "1", mType, findViewById<TextView>(R.id.tvAll)
                )
            )
        )
        fragments.add(
            Pair(
                "已下架",
                GoodManageFragment.newInstance(
                    mId, "2", mType,
                    findViewById<TextView>(R.id.tvAll)
                )
            )
        )
        fragments.add(
            Pair(
                "待审核",
                GoodManageFragment.newInstance(
                    mId, "0", mType,
                    findViewById<TextView>(R.id.tvAll)
                )
            )
        )
        findViewById<ViewPager>(R.id.viewPager).adapter = object :
            FragmentStatePagerAdapter(supportFragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            override fun getItem(position: Int): Fragment {
                return fragments[position].second
            }

            // The pager may return a fragment that the fragment manager restored, not the one from
            // getItem. Putting that instance back into the list keeps the bottom-bar handlers
            // pointing at the live fragment.
            override fun instantiateItem(container: ViewGroup, position: Int): Any {
                val fragment = super.instantiateItem(container, position)
                if (fragment is GoodManageFragment) {
                    fragments[position] = Pair(fragments[position].first, fragment)
                }
                return fragment
            }

            override fun getCount(): Int {
                return fragments.size
            }

            override fun getPageTitle(position: Int): CharSequence {
                return fragments[position].first
            }
        }
        // Tabs are built from getPageTitle, so their titles and order come from the fragments
        // list.
        findViewById<TabLayout>(R.id.tab_layout).setupWithViewPager(findViewById<ViewPager>(R.id.viewPager))
        findViewById<TabLayout>(R.id.tab_layout).addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabReselected(tab: TabLayout.Tab?) {
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
            }

            // Batch action labels depend on the selected tab (on sale, delisted, pending review)
            override fun onTabSelected(tab: TabLayout.Tab?) {
                // A null tab gives a null position, which falls into the else branches of both
                // labels.
                findViewById<TextView>(R.id.tvInto).text = if (tab?.position == 0 || tab?.position == 2) {
                    "批量编辑"
                } else {
                    "批量上架"
                }
                findViewById<TextView>(R.id.tvInto1).text = if (tab?.position == 0) "批量下架" else "批量删除"
            }
        })
    }

    /**
     * The layout must contain topbar, tvAll, tvInto, tvInto1, tab_layout and viewPager, which are
     * looked up by id.
     */
    override fun getContentView(): Int {
        return R.layout.activity_institution_good
    }
}
