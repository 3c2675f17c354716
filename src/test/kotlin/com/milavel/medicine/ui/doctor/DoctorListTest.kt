package com.milavel.medicine.ui.doctor

import android.app.Application
import android.os.Looper
import com.milavel.base.config.AccountHelper
import com.milavel.medicine.ui.doctor.bean.DoctorBean
import com.milavel.medicine.ui.doctor.viewmodel.DoctorViewModel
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

/** The doctor lists' view model against the server stand-in (the screens' tests wait in src/test/pending). */
@RunWith(RobolectricTestRunner::class)
class DoctorListTest {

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

    private fun waitFor(what: String, cond: () -> Boolean) {
        val end = System.currentTimeMillis() + 5000
        while (!cond() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(what, cond())
    }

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
