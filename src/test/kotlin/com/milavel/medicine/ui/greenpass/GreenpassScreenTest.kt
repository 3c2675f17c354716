package com.milavel.medicine.ui.greenpass

import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.milavel.base.utils.SpUtils
import com.milavel.medicine.R
import com.milavel.medicine.ui.ContentKit
import com.milavel.medicine.ui.ContentKit.waitFor
import com.milavel.medicine.ui.greenpass.activity.GPHomeActivity
import com.milavel.medicine.ui.greenpass.activity.GPSearchDoctorActivity
import com.milavel.medicine.ui.greenpass.adapter.GPHomeDoctorListAdapter
import com.milavel.medicine.ui.greenpass.adapter.GPHomeTypeAdapter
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

    @Test
    fun homeShowsTheDepartments() {
        val a = Robolectric.buildActivity(GPHomeActivity::class.java).setup().get()
        val rv = a.findViewById<RecyclerView>(R.id.recyclerView)
        waitFor("departments shown") { (rv.adapter as? GPHomeTypeAdapter)?.data?.isNotEmpty() == true }
        assertEquals(listOf("内科", "儿科", "皮肤科"), (rv.adapter as GPHomeTypeAdapter).data.map { it.name })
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
