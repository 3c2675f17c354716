/*
 * Builds the doctor tab: a title search icon that opens the common search screen for doctors, and
 * a ViewPager of three fixed child pages linked to a TabLayout. The page list is built once in
 * initData and handed to a state pager adapter, and the tabs are created from that adapter. The
 * selected tab gets a larger centered TextView, which is removed again when the tab loses
 * selection.
 */
package com.milavel.medicine.main.tabs

import android.content.Intent
import android.graphics.Color
import android.util.Pair
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentStatePagerAdapter
import com.google.android.material.tabs.TabLayout
import com.milavel.base.basic.BaseFragment
import com.milavel.medicine.R
import com.milavel.medicine.ui.doctor.fragment.ApplyTabFragment
import com.milavel.medicine.ui.doctor.fragment.DoctorForDiseaseFragment
import com.milavel.medicine.ui.doctor.fragment.DoctorForHospitalFragment
import com.milavel.medicine.ui.search.activity.SearchCommonActivity
import com.milavel.medicine.ui.search.activity.SearchParam
import com.milavel.medicine.ui.search.activity.Type
import kotlinx.android.synthetic.main.fragment_tab_doctor_layout.view.*

class DoctorTabFragment : BaseFragment() {

    override fun getLayoutId(): Int {
        return R.layout.fragment_tab_doctor_layout
    }

    override fun initWidget(root: View) {
        super.initWidget(root)
        // The launch only happens while the fragment is attached, because context is null
        // otherwise; the SearchParam is sent under the "param" extra key.
        requireView().titleSearchIv.setOnClickListener {
            context?.let { ctx ->
                val param = SearchParam(Type.TYPE_DOCTOR, "")
                val intent = Intent(ctx, SearchCommonActivity::class.java)
                intent.putExtra("param", param)
                ctx.startActivity(intent)
            }
        }
    }

    override fun initData() {
        super.initData()
        injectDataToViewPager()
    }

    private fun injectDataToViewPager() {

        // Each pair holds a tab title and its page. getItem returns these same instances, so each
        // page is created once here rather than on demand by the adapter.
        val list: ArrayList<Pair<String, Fragment>> = arrayListOf(
                Pair("按疾病", DoctorForDiseaseFragment()),
                Pair("按科室", ApplyTabFragment()),
                Pair("按医院", DoctorForHospitalFragment.newInstance(""))
        )

        /* 注入数据到 ViewPager */
        requireView().viewPager.adapter = object : FragmentStatePagerAdapter(childFragmentManager) {
            override fun getItem(position: Int): Fragment = list[position].second
            override fun getCount(): Int = list.size
            override fun getPageTitle(position: Int): CharSequence? {
                return list[position].first
            }
        }
        // setupWithViewPager creates one tab per page, titles it from getPageTitle, and keeps tab
        // and page selection in step in both directions.
        requireView().tab_nav.setupWithViewPager(requireView().viewPager)
        requireView().tab_nav.setSmoothScrollingEnabled(true)
        /* 常驻所有页面，避免初始化多次 */
        requireView().viewPager.offscreenPageLimit = list.size
        /* 看看即将显示的页面在tab是什么，突出显示选中的项 */
        requireView().tab_nav.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabReselected(tab: TabLayout.Tab?) {}
            override fun onTabUnselected(tab: TabLayout.Tab?) {
                // Dropping the custom view brings back the tab's default title rendering, so only
                // the selected tab shows the styled TextView.
                tab?.let { it.customView = null }
            }

            override fun onTabSelected(tab: TabLayout.Tab?) {
                // This fires on each later selection. Tab 0 is styled by a direct call, because
                // the listener is added after setupWithViewPager has already selected the first
                // tab.
                replaceTabCustomView(tab)
            }
        })
        /* 看看初始显示的页面在tab是什么，突出显示选中的项 */
        replaceTabCustomView(requireView().tab_nav.getTabAt(0))
    }

    // Each call builds a new TextView from the tab's own text at 18sp, centered and filling the
    // tab, and sets it as the custom view; a null tab is ignored.
    private fun replaceTabCustomView(tab: TabLayout.Tab?) {
        tab?.let {
            val view = TextView(mContext)
            view.layoutParams = ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
            )
            view.textSize = 18f
            view.gravity = Gravity.CENTER
            view.setTextColor(Color.parseColor("#323232"))
            view.text = it.text
            it.customView = view
        }
    }

}
