package com.milavel.medicine.ui.doctor

import com.milavel.medicine.ui.ContentKit
import com.milavel.medicine.ui.ContentKit.server
import com.milavel.medicine.ui.ContentKit.waitFor
import com.milavel.medicine.ui.doctor.bean.DoctorBean
import com.milavel.medicine.ui.doctor.viewmodel.DoctorViewModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The doctor lists' view model against the server stand-in (the screens' tests wait in src/test/pending). */
@RunWith(RobolectricTestRunner::class)
class DoctorListTest {

    @get:Rule
    val fresh = ContentKit.Fresh()

    @Test
    fun diseaseNameListsTheDoctorsTreatingIt() {
        val vm = DoctorViewModel()
        vm.setName("高血压")
        vm.onRefreshing()
        waitFor("doctors listed") { vm.refreshData.value != null }
        assertEquals(listOf("王建国"), vm.refreshData.value!!.map { it.username })
    }

    @Test
    fun followWithoutLoginIsRefused() {
        val vm = DoctorViewModel()
        val doctor = DoctorBean("1", "王建国", "", "", "", "", "", 0.0, "0", 0f, "0", "0", 0)
        vm.focus(doctor, 0)
        waitFor("refused") { vm.mException.value != null }
        assertEquals(10036, vm.mException.value!!.code)
        assertTrue(server.rows("follows").isEmpty())
    }
}
