/*
 * Builds a tabbed pager of order lists for a single hospital. initData fills the fragments list
 * with one title and OrderListFragment pair per tab, gives it to a FragmentStatePagerAdapter on
 * the viewPager, and then links the TabLayout so the titles become tabs. The hospital id comes
 * from the fragment arguments, and the pager is built from the view, so the view must exist first.
 */
package com.milavel.medicine.ui.user.fragment

import android.util.Pair

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.viewpager.widget.ViewPager

import com.google.android.material.tabs.TabLayout
import com.milavel.base.basic.BaseFragment
import com.milavel.base.utils.argument
import com.milavel.medicine.R

class OrderFragment : BaseFragment() {
    /**
     * Tab titles and pages are kept in display order; the adapter reads both by the same position.
     */
    private val fragments =  ArrayList<Pair<String, Fragment>>()
    /**
     * Defaults to an empty string when newInstance was not used.
     */
    private var mHospitalId: String by argument("")

    companion object{
        /**
         * The hospital id is kept in the arguments, so a fragment recreated by the system keeps it.
         */
        fun newInstance(hospital_id: String):OrderFragment{
            val fragment =  OrderFragment()
            fragment.mHospitalId = hospital_id
            return fragment
        }
    }
    override fun getLayoutId(): Int {
        return R.layout.fragment_order
    }

    override fun initData() {
        super.initData()
        injectDataToViewPager()
    }

    private fun injectDataToViewPager(){
        // Clearing first keeps a repeated initData from adding duplicate tabs.
        fragments.clear()
        // Each page gets the same hospital id plus its own status string; the first tab passes an
        // empty string.
        fragments.add(Pair("全部", OrderListFragment.newInstance(mHospitalId,"")))
        fragments.add(Pair("待付款", OrderListFragment.newInstance(mHospitalId,"1")))
        fragments.add(Pair("待发货", OrderListFragment.newInstance(mHospitalId,"2")))
        fragments.add(Pair("待收货", OrderListFragment.newInstance(mHospitalId,"3")))
        fragments.add(Pair("待评价", OrderListFragment.newInstance(mHospitalId,"4")))
        fragments.add(Pair("已完成", OrderListFragment.newInstance(mHospitalId,"5")))

        // view!! throws if this runs before the view is created or after it is destroyed.
        view!!.findViewById<ViewPager>(R.id.viewPager).adapter =
            object : FragmentStatePagerAdapter(childFragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
                override fun getItem(position: Int): Fragment {
                    // Returns the instance built above, so a page that is recreated gets the same
                    // fragment object.
                    return fragments[position].second
                }

                override fun getCount(): Int {
                    return fragments.size
                }

                override fun getPageTitle(position: Int): CharSequence {
                    return fragments[position].first
                }
            }

        // setupWithViewPager takes its tab labels from getPageTitle, so it has to run after the
        // adapter is set.
        view!!.findViewById<TabLayout>(R.id.tab_layout)
            .setupWithViewPager(view!!.findViewById(R.id.viewPager))
    }
}
