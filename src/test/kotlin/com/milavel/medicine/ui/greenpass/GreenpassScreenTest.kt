package com.milavel.medicine.ui.greenpass

import android.app.Application
import android.os.Looper
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.milavel.base.config.AccountHelper
import com.milavel.base.utils.SpUtils
import com.milavel.medicine.R
import com.milavel.medicine.ui.greenpass.activity.GPHomeActivity
import com.milavel.medicine.ui.greenpass.activity.GPSearchDoctorActivity
import com.milavel.medicine.ui.greenpass.adapter.GPHomeDoctorListAdapter
import com.milavel.medicine.ui.greenpass.adapter.GPHomeTypeAdapter
import com.milavel.stub.server.StubServer
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class GreenpassScreenTest {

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
