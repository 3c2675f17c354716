package com.milavel.medicine.ui.greenpass

import android.app.Application
import android.os.Looper
import com.milavel.base.config.AccountHelper
import com.milavel.medicine.ui.greenpass.viewmodel.GPHospitalViewModel
import com.milavel.stub.server.StubServer
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class GreenpassTest {

    companion object {
        private lateinit var server: StubServer

        @BeforeClass
        @JvmStatic
        fun startServer() {
            server = StubServer.start(0)
            System.setProperty("medicine.server", server.baseUrl())
        }

        @AfterClass
        @JvmStatic
        fun stopServer() = server.stop()
    }

    private val app: Application = RuntimeEnvironment.getApplication()

    @Before
    fun loggedOut() {
        AccountHelper.instances = null
        AccountHelper.init(app)
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun waitFor(what: String, cond: () -> Boolean) {
        val end = System.currentTimeMillis() + 5000
        while (!cond() && System.currentTimeMillis() < end) {
            idle()
            Thread.sleep(20)
        }
        idle()
        assertTrue(what, cond())
    }

    @Test
    fun hospitalLabelsFilterTheHospitals() {
        val vm = GPHospitalViewModel()
        vm.getHospitalLabels()
        waitFor("labels") { vm.hospLabels.value != null }
        assertEquals(listOf("三甲", "医保", "专科"), vm.hospLabels.value)
        vm.getHospitalList(false, "", "", "专科")
        waitFor("filtered") { vm.refreshData.value != null }
        assertEquals(listOf("3"), vm.refreshData.value!!.map { it.id })
    }
}
