package com.milavel.medicine.ui.healthy

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.milavel.base.config.AccountHelper
import com.milavel.medicine.R
import com.milavel.medicine.ui.account.viewmodel.LoginViewModel
import com.milavel.medicine.ui.healthy.activity.CheckAllocationActivity
import com.milavel.medicine.ui.healthy.activity.EvaluationSubmitActivity
import com.milavel.medicine.ui.healthy.activity.HealthInstitutionDiseaseActivity
import com.milavel.medicine.ui.healthy.activity.HealthyAuthActivity
import com.milavel.medicine.ui.healthy.activity.HealthyManageActivity
import com.milavel.medicine.ui.healthy.activity.HealthyManagerDetailActivity
import com.milavel.medicine.ui.healthy.activity.Params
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
import org.robolectric.shadows.ShadowToast

/** Health management and questionnaires (Y-jobs) against the server stand-in. */
@RunWith(RobolectricTestRunner::class)
class HealthyTest {

    companion object {
        private lateinit var server: StubServer
        private var phoneNo = 13900000900L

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
    fun login() {
        AccountHelper.instances = null
        AccountHelper.init(app)
        val phone = (phoneNo++).toString()
        server.addUser(phone, "abc12345")
        val vm = LoginViewModel()
        vm.login(phone, "abc12345")
        waitFor("logged in") { vm.success.value != null }
        AccountHelper.login(vm.success.value!!)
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

    private fun toast() = ShadowToast.getTextOfLatestToast()

    private fun all(v: View): List<View> =
        listOf(v) + if (v is ViewGroup) (0 until v.childCount).flatMap { all(v.getChildAt(it)) } else emptyList()

    private fun Activity.views() = all(window.decorView)
    private fun Activity.text(t: String) = views().first { it is TextView && it.text.toString() == t }

    private fun RecyclerView.layoutAll() {
        measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY))
        layout(0, 0, 1080, 6000)
    }

    @Test
    fun institutionsAndDiseasesListedAndInstitutionOpensItsAuthPage() {
        val a = Robolectric.buildActivity(HealthInstitutionDiseaseActivity::class.java).setup().get()
        val list = a.findViewById<RecyclerView>(R.id.recyclerView)
        waitFor("institutions listed") { a.views().any { it is TextView && it.text == "安心体检中心" } || run { list.layoutAll(); false } }
        list.layoutAll()
        val diseases = a.findViewById<RecyclerView>(R.id.recyclerDisease)
        waitFor("diseases listed") { (diseases.adapter?.itemCount ?: 0) == 2 }
        // The second institution has role 2: it opens the platform's authorisation page.
        val row = all(list).first { it is TextView && it.text == "安心体检中心" }
        var item: View = row
        while (item.parent !== list) item = item.parent as View
        item.performClick()
        val next = shadowOf(a).nextStartedActivity
        assertEquals(HealthyAuthActivity::class.java.name, next.component!!.className)
        assertEquals("https://www.medicine.example/auth2.html", next.getStringExtra("param"))
    }

    @Test
    fun questionnaireNeedsAnAnswerThenIsStored() {
        val intent = Intent(app, EvaluationSubmitActivity::class.java).putExtra("param", Params("5", "", "1"))
        val a = Robolectric.buildActivity(EvaluationSubmitActivity::class.java, intent).setup().get()
        waitFor("question shown") { a.views().any { it is TextView && it.text.toString().contains("您是否吸烟") } }
        a.text("提交").performClick()
        assertEquals("您是否吸烟？ 这道题没有选择", toast())
        (a.views().first { it is CompoundButton && it.text == "否" } as CompoundButton).isChecked = true
        a.text("提交").performClick()
        waitFor("answers stored") { server.rows("evaluation_answers").any { it.get("patientId")?.asString == "5" } }
        val row = server.rows("evaluation_answers").first { it.get("patientId").asString == "5" }
        assertEquals("1", row.get("qid").asString)
        assertTrue(row.get("content").asString, row.get("content").asString.contains("否"))
        waitFor("waits for a manager") { shadowOf(a).peekNextStartedActivity() != null }
        assertEquals(CheckAllocationActivity::class.java.name, shadowOf(a).nextStartedActivity.component!!.className)
        assertEquals("正在为您匹配健康管理师，请耐心等待哦！", toast())
    }

    @Test
    fun waitingScreenOpensTheAssignedManager() {
        val a = Robolectric.buildActivity(CheckAllocationActivity::class.java).setup().get()
        waitFor("assigned") { shadowOf(a).peekNextStartedActivity() != null }
        val next = shadowOf(a).nextStartedActivity
        assertEquals(HealthyManagerDetailActivity::class.java.name, next.component!!.className)
        assertEquals("0", next.getStringExtra("param"))
        assertEquals("分配成功", toast())
        assertTrue(a.isFinishing)
    }

    @Test
    fun questionnaireWithoutIdDoesNotOpen() {
        val intent = Intent(app, EvaluationSubmitActivity::class.java).putExtra("param", Params("5", "", ""))
        Robolectric.buildActivity(EvaluationSubmitActivity::class.java, intent).setup()
        assertEquals("缺少参数", toast())
    }
}
