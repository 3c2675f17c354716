/*
 * Robolectric tests for the green-pass home and search screens. They cover the department grid,
 * the doctor and hospital tabs, sorting by price, keyword search with its history, and the area
 * and department filters. Results are read both from adapter data and from the rows actually
 * drawn. pick drives the panel with a left column, an optional right column and a confirm button
 * that both filter tests share. The search test relies on the keyword history, saved in SpUtils
 * under "GPSearchHistory", lasting from one activity instance to the next.
 */
package com.milavel.medicine.ui.greenpass

import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.milavel.base.utils.SpUtils
import com.milavel.medicine.R
import com.milavel.medicine.ui.ContentKit
import com.milavel.medicine.ui.ContentKit.clickInDialog
import com.milavel.medicine.ui.ContentKit.drawnRow
import com.milavel.medicine.ui.ContentKit.drawnRows
import com.milavel.medicine.ui.ContentKit.next
import com.milavel.medicine.ui.ContentKit.settle
import com.milavel.medicine.ui.ContentKit.shown
import com.milavel.medicine.ui.ContentKit.tap
import com.milavel.medicine.ui.ContentKit.waitFor
import com.milavel.medicine.ui.greenpass.activity.GPHomeActivity
import com.milavel.medicine.ui.greenpass.activity.GPSearchDoctorActivity
import com.milavel.medicine.ui.greenpass.adapter.GPHomeDoctorListAdapter
import com.milavel.medicine.ui.greenpass.adapter.GPHomeHospitalListAdapter
import com.milavel.medicine.ui.greenpass.adapter.GPHomeTypeAdapter
import com.milavel.medicine.ui.greenpass.fragment.GPDoctorFragment
import com.milavel.medicine.ui.greenpass.fragment.GPHospitalFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
class GreenpassScreenTest {

    @get:Rule
    val fresh = ContentKit.Fresh()

    /** The home grid's 专家咨询 shows the departments and the doctor/hospital tabs; the 医院 tab shows the hospitals; 返回 closes it. */
    @Test
    fun homeShowsTheDepartmentsAndTheHospitalsTab() {
        val a = next(ContentKit.tapHomeTile("专家咨询", R.id.recycler_type), GPHomeActivity::class.java)
        val rv = a.findViewById<RecyclerView>(R.id.recyclerView)
        // as? together with == true lets the wait return false, instead of throwing, while the
        // adapter is null or not yet a GPHomeTypeAdapter.
        waitFor("departments shown") { (rv.adapter as? GPHomeTypeAdapter)?.data?.isNotEmpty() == true }
        assertEquals(listOf("内科", "儿科", "皮肤科"), (rv.adapter as GPHomeTypeAdapter).data.map { it.name })
        val tabs = a.findViewById<TabLayout>(R.id.tabLayout)
        assertEquals(listOf("医生", "医院"), (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text.toString() })
        tap(tabs.getTabAt(1)!!.view, "医院")
        val page = a.findViewById<ViewPager>(R.id.viewPager)
        page.settle()
        // Item 1 is the second tab, so the pager has moved to the hospitals.
        assertEquals(1, page.currentItem)
        val hospitals = a.supportFragmentManager.fragments.filterIsInstance<GPHospitalFragment>().single()
        // single requires exactly one hospital fragment, whose list must draw the seeded
        // hospital's row.
        hospitals.requireView().findViewById<RecyclerView>(R.id.recyclerView).drawnRow("市第一人民医院")
        ContentKit.tapWord(a.findViewById(R.id.backIv), "返回")
        assertTrue(a.isFinishing)
    }

    /** 价格从低到高 in the doctor tab's sort panel lists the doctors by their price, low to high. */
    @Test
    fun doctorsSortByPrice() {
        val a = next(ContentKit.tapHomeTile("专家咨询", R.id.recycler_type), GPHomeActivity::class.java)
        val tab = a.supportFragmentManager.fragments.filterIsInstance<GPDoctorFragment>().single().requireView()
        val rv = tab.findViewById<RecyclerView>(R.id.recyclerView)
        // mapNotNull drops drawn rows that have no price view or no text, so only doctor rows are
        // compared.
        val shown = { rv.drawnRows().mapNotNull { it.findViewById<TextView>(R.id.price)?.text?.toString() } }
        waitFor("doctors shown") { shown().isNotEmpty() }
        tap(tab.findViewById(R.id.searchSortTv), "默认排序")
        // The sort options list is the only RecyclerView among the views under containerSort.
        val panel = ContentKit.views(tab.findViewById(R.id.containerSort)).filterIsInstance<RecyclerView>().single()
        tap(panel.drawnRow("价格从低到高"), "价格从低到高")
        val byPrice = listOf("¥35.00", "¥40.00", "¥50.00", "¥60.00") // the seed's offline_money of 张明, 李秀英, 王建国, 陈丽
        // Only drawn rows are read, so the check compares them with a prefix of byPrice; with
        // three rows drawn, they must equal the first three prices.
        waitFor("sorted by price") { shown().let { it.isNotEmpty() && it == byPrice.take(it.size) } }
    }

    /** A search lists the experts in place of the history, which keeps the keyword; 清空 empties it and leaves the results. */
    @Test
    fun searchFindsExpertsAndKeepsTheKeyword() {
        val a = Robolectric.buildActivity(GPSearchDoctorActivity::class.java).setup().get()
        assertTrue(a.shown(R.id.searchHistoryRv).isShown)
        a.findViewById<EditText>(R.id.searchEdt).setText("小儿")
        tap(a.findViewById(R.id.searchTv), "搜索")
        val adapter = a.findViewById<RecyclerView>(R.id.recyclerView).adapter as GPHomeDoctorListAdapter
        waitFor("experts found") { adapter.data.isNotEmpty() }
        assertEquals(listOf("张明"), adapter.data.map { it.username })
        a.findViewById<RecyclerView>(R.id.recyclerView).drawnRow("张明")
        // Once results are shown, the history list is hidden.
        assertFalse(a.findViewById<View>(R.id.searchHistoryRv).isShown)
        // Opened again, the history offers the keyword until 清空.
        val b = Robolectric.buildActivity(GPSearchDoctorActivity::class.java).setup().get()
        b.findViewById<RecyclerView>(R.id.searchHistoryRv).drawnRow("小儿")
        tap(b.findViewById(R.id.deleteHistory), "清空")
        clickInDialog("删除")
        assertFalse(b.findViewById<View>(R.id.searchHistoryRv).isShown)
        // Confirming the clear empties the stored history as well as hiding the list.
        assertTrue(SpUtils.getInstance().getHistory("GPSearchHistory").isEmpty())
    }

    /** The area filter: 地区 on either tab opens the province/city panel; 上海市 lists only the doctors and hospitals there. */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    fun areaListsOnlyTheCitysDoctorsAndHospitals() {
        val a = Robolectric.buildActivity(GPHomeActivity::class.java).setup().get()
        val doctorList = pick(a.supportFragmentManager.fragments.filterIsInstance<GPDoctorFragment>().single().requireView(), "王建国", R.id.searchAdsTv, "地区", R.id.containerAds, "上海市")
        // The comparison is exact, so any doctor from another city, or the wrong order, fails the
        // wait.
        waitFor("Shanghai's doctors") { (doctorList.adapter as GPHomeDoctorListAdapter).data.map { it.username } == listOf("张明", "陈丽") }
        doctorList.drawnRow("张明")

        tap(a.findViewById<TabLayout>(R.id.tabLayout).getTabAt(1)!!.view, "医院")
        a.findViewById<ViewPager>(R.id.viewPager).settle()
        val hospitalList = pick(a.supportFragmentManager.fragments.filterIsInstance<GPHospitalFragment>().single().requireView(), "市第一人民医院", R.id.searchAdsTv, "地区", R.id.containerAds, "上海市")
        // The hospital tab's filter is independent of the doctor tab's, and its result must list
        // exactly the two city hospitals.
        waitFor("Shanghai's hospitals") { (hospitalList.adapter as GPHomeHospitalListAdapter).data.map { it.name } == listOf("市儿童医院", "市皮肤病医院") }
        hospitalList.drawnRow("市儿童医院")
    }

    /** The department filter: 科室 → 儿科 → 小儿内科 on the doctor tab lists only that department's doctors. */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    fun departmentListsOnlyItsDoctors() {
        val a = Robolectric.buildActivity(GPHomeActivity::class.java).setup().get()
        val list = pick(a.supportFragmentManager.fragments.filterIsInstance<GPDoctorFragment>().single().requireView(), "王建国", R.id.searchTypeTv, "科室", R.id.containerF, "儿科", "小儿内科")
        // Only the doctor in that sub-department may remain after the filter.
        waitFor("the department's doctors") { (list.adapter as GPHomeDoctorListAdapter).data.map { it.username } == listOf("张明") }
        list.drawnRow("张明")
    }

    /** Once the page's list draws [first], picks [left] (and [right]) in the panel that [button] opens, and confirms; answers the list. */
    private fun pick(page: View, first: String, button: Int, word: String, panel: Int, left: String, right: String? = null): RecyclerView {
        val list = page.findViewById<RecyclerView>(R.id.recyclerView)
        // The list must first draw an unfiltered row, so the filter is applied to a list that has
        // already loaded.
        list.drawnRow(first)
        tap(page.findViewById(button), word)
        val p = page.findViewById<View>(panel)
        tap(p.findViewById<RecyclerView>(R.id.leftRv).drawnRow(left), left)
        // Area filters pick from the left column only; the department filter passes a right-column
        // choice too.
        if (right != null) tap(p.findViewById<RecyclerView>(R.id.rightRv).drawnRow(right), right)
        tap(p.findViewById(R.id.ensureTv), "确定")
        // The same list instance is returned, so callers can wait on its adapter for the filtered
        // data.
        return list
    }
}
