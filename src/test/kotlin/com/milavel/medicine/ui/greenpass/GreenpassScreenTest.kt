package com.milavel.medicine.ui.greenpass

import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.milavel.base.utils.SpUtils
import com.milavel.medicine.R
import com.milavel.medicine.ui.ContentKit
import com.milavel.medicine.ui.ContentKit.drawnRow
import com.milavel.medicine.ui.ContentKit.next
import com.milavel.medicine.ui.ContentKit.settle
import com.milavel.medicine.ui.ContentKit.tap
import com.milavel.medicine.ui.ContentKit.waitFor
import com.milavel.medicine.ui.greenpass.activity.GPHomeActivity
import com.milavel.medicine.ui.greenpass.activity.GPSearchDoctorActivity
import com.milavel.medicine.ui.greenpass.adapter.GPHomeDoctorListAdapter
import com.milavel.medicine.ui.greenpass.adapter.GPHomeTypeAdapter
import com.milavel.medicine.ui.greenpass.fragment.GPHospitalFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class GreenpassScreenTest {

    @get:Rule
    val fresh = ContentKit.Fresh()

    /** G1: home grid 专家咨询 shows the departments and the doctor/hospital tabs; the 医院 tab shows the hospitals. */
    @Test
    fun homeShowsTheDepartmentsAndTheHospitalsTab() {
        val a = next(ContentKit.tapHomeTile("专家咨询", R.id.recycler_type), GPHomeActivity::class.java)
        val rv = a.findViewById<RecyclerView>(R.id.recyclerView)
        waitFor("departments shown") { (rv.adapter as? GPHomeTypeAdapter)?.data?.isNotEmpty() == true }
        assertEquals(listOf("内科", "儿科", "皮肤科"), (rv.adapter as GPHomeTypeAdapter).data.map { it.name })
        val tabs = a.findViewById<TabLayout>(R.id.tabLayout)
        assertEquals(listOf("医生", "医院"), (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text.toString() })
        tap(tabs.getTabAt(1)!!.view, "医院")
        val page = a.findViewById<ViewPager>(R.id.viewPager)
        page.settle()
        assertEquals(1, page.currentItem)
        val hospitals = a.supportFragmentManager.fragments.filterIsInstance<GPHospitalFragment>().single()
        hospitals.requireView().findViewById<RecyclerView>(R.id.recyclerView).drawnRow("市第一人民医院")
    }

    @Test
    fun searchFindsExpertsAndKeepsTheKeyword() {
        val a = Robolectric.buildActivity(GPSearchDoctorActivity::class.java).setup().get()
        a.findViewById<EditText>(R.id.searchEdt).setText("小儿")
        a.findViewById<android.view.View>(R.id.searchTv).performClick()
        val adapter = a.findViewById<RecyclerView>(R.id.recyclerView).adapter as GPHomeDoctorListAdapter
        waitFor("experts found") { adapter.data.isNotEmpty() }
        assertEquals(listOf("张明"), adapter.data.map { it.username })
        assertTrue(SpUtils.getInstance().getHistory("GPSearchHistory").contains("小儿"))
    }
}
