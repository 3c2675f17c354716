/*
 * Covers the doctor lists. One test hosts the department tab and drives it: the department list on
 * the left, the doctor list on the right, a department tap, and the opening of a doctor's detail
 * page. Completion of the asynchronous doctor loads is detected through the coroutine children of
 * DoctorListFragment's view model. The other test calls the view model's follow method directly
 * with no login and checks that it is refused and that nothing is written.
 */
package com.milavel.medicine.ui.doctor

import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import androidx.recyclerview.widget.RecyclerView
import kotlinx.coroutines.job
import com.milavel.medicine.R
import com.milavel.medicine.ui.ContentKit
import com.milavel.medicine.ui.ContentKit.drawnRow
import com.milavel.medicine.ui.ContentKit.drawnRows
import com.milavel.medicine.ui.ContentKit.server
import com.milavel.medicine.ui.ContentKit.tap
import com.milavel.medicine.ui.ContentKit.views
import com.milavel.medicine.ui.ContentKit.waitFor
import com.milavel.medicine.ui.doctor.activity.DoctorDetailActivity
import com.milavel.medicine.ui.doctor.bean.DoctorBean
import com.milavel.medicine.ui.doctor.fragment.DoctorListFragment
import com.milavel.medicine.ui.doctor.fragment.ApplyTabFragment
import com.milavel.medicine.ui.doctor.viewmodel.DoctorViewModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The doctor lists: the department tab and the follow check of the lists' view model. */
@RunWith(RobolectricTestRunner::class)
class DoctorListTest {

    /**
     * Applied around each test, like the other test classes here.
     */
    @get:Rule
    val fresh = ContentKit.Fresh()

    /** The department tab draws the departments beside the doctors of the first; a tapped department lists its own. */
    @Test
    fun departmentTabListsTheDoctorsOfTheTappedDepartment() {
        // host returns the activity holding the fragment. The two list containers are found inside
        // it.
        val tab = ContentKit.host(ApplyTabFragment())
        // The lookup is declared as a local function rather than a value, so each call finds
        // whatever list the right container holds at that moment.
        fun doctors() = views(tab.findViewById(R.id.fragment_container_right)).filterIsInstance<RecyclerView>().first()
        val types = views(tab.findViewById(R.id.fragment_container_left)).filterIsInstance<RecyclerView>().first()
        types.drawnRow("内科")
        // the doctors' loads begun so far (the unfiltered first one, the first department's) have answered, in whichever order
        val loads = ViewModelProvider(tab.supportFragmentManager.fragments.filterIsInstance<ApplyTabFragment>().single().childFragmentManager.fragments
            .filterIsInstance<DoctorListFragment>().single()).get(DoctorViewModel::class.java)
        // A coroutine launched in viewModelScope is a child of its job until it ends. No children
        // therefore means every load begun so far has answered, whatever order they finished in.
        waitFor("doctors loaded") { loads.viewModelScope.coroutineContext.job.children.none() }
        doctors().drawnRow("王建国")
        tap(types.drawnRow("儿科"), "儿科")
        // the unfiltered load may have answered last, so its rows stand until the department's own answers
        waitFor("儿科 loaded") { loads.viewModelScope.coroutineContext.job.children.none() }
        val child = doctors().drawnRow("张明")
        // None of the drawn rows may still contain a TextView reading "王建国". This proves the
        // earlier department's rows were replaced and not merely added to.
        assertTrue(doctors().drawnRows().flatMap { views(it) }.none { (it as? TextView)?.text?.toString() == "王建国" })
        tap(child, "张明")
        // The tapped doctor's id, "3", reaches DoctorDetailActivity as the "param" extra.
        assertEquals("3", ContentKit.started(tab, DoctorDetailActivity::class.java).getStringExtra("param"))
    }

    @Test
    fun followWithoutLoginIsRefused() {
        // The view model is created directly, without a screen, and no login happens in this test.
        val vm = DoctorViewModel()
        // Only the first two arguments, the id "1" and the name, carry meaning here. The rest are
        // empty strings and zeros.
        val doctor = DoctorBean("1", "王建国", "", "", "", "", "", 0.0, "0", 0f, "0", "0", 0)
        vm.focus(doctor, 0)
        // The refusal arrives through the mException live data, so the test waits until a value is
        // set.
        waitFor("refused") { vm.mException.value != null }
        // The refusal carries code 10036.
        assertEquals(10036, vm.mException.value!!.code)
        // The refusal must leave the server's follows table empty.
        assertTrue(server.rows("follows").isEmpty())
    }
}
