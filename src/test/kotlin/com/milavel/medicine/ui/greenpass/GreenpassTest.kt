/*
 * Loads the hospital labels through GPHospitalViewModel, then filters the hospital list by one
 * label. Both requests finish asynchronously, so waitFor polls each value until it is set before
 * the assertions read it.
 */
package com.milavel.medicine.ui.greenpass

import com.milavel.medicine.ui.ContentKit
import com.milavel.medicine.ui.ContentKit.waitFor
import com.milavel.medicine.ui.greenpass.viewmodel.GPHospitalViewModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class GreenpassTest {

    @get:Rule
    val fresh = ContentKit.Fresh()

    @Test
    fun hospitalLabelsFilterTheHospitals() {
        val vm = GPHospitalViewModel()
        vm.getHospitalLabels()
        waitFor("labels") { vm.hospLabels.value != null }
        assertEquals(listOf("三甲", "医保", "专科"), vm.hospLabels.value)
        // The label goes in the last argument, and only the hospital with id 3 carries it.
        vm.getHospitalList(false, "", "", "专科")
        waitFor("filtered") { vm.refreshData.value != null }
        assertEquals(listOf("3"), vm.refreshData.value!!.map { it.id })
    }
}
