/*
 * Exercises the health-management screens under Robolectric against the test server: the
 * institution and disease lists, the questionnaire, the manager lists and detail, and the screen
 * that waits for a manager to be assigned. Screens are built directly with
 * Robolectric.buildActivity, the intents they start are read through shadowOf, and stored answers
 * are checked in the server's evaluation_answers rows. The Fresh rule is created with login =
 * true, and no test here logs in itself. Two local helpers find views by their text and force a
 * RecyclerView to lay out, so that its rows exist to be searched.
 */
package com.milavel.medicine.ui.healthy

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.os.Looper
import com.milavel.base.config.AccountHelper
import com.milavel.medicine.net.VRetrofit
import java.time.Duration
import kotlinx.coroutines.runBlocking
import android.view.View
import android.widget.CompoundButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.milavel.medicine.R
import com.milavel.medicine.ui.ContentKit
import com.milavel.medicine.ui.ContentKit.allViews
import com.milavel.medicine.ui.ContentKit.form
import com.milavel.medicine.ui.ContentKit.drawnRow
import com.milavel.medicine.ui.ContentKit.server
import com.milavel.medicine.ui.ContentKit.tap
import com.milavel.medicine.ui.ContentKit.toast
import com.milavel.medicine.ui.ContentKit.views
import com.milavel.medicine.ui.ContentKit.waitFor
import com.milavel.medicine.ui.healthy.activity.CheckAllocationActivity
import com.milavel.medicine.ui.healthy.activity.EvaluationSubmitActivity
import com.milavel.medicine.ui.healthy.activity.HealthInstitutionDiseaseActivity
import com.milavel.medicine.ui.healthy.activity.HealthyAuthActivity
import com.milavel.medicine.ui.healthy.activity.HealthyManageActivity
import com.milavel.medicine.ui.healthy.activity.HealthyManagerDetailActivity
import com.milavel.medicine.ui.healthy.activity.Params
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** Health management and questionnaires against the server stand-in. */
@RunWith(RobolectricTestRunner::class)
class HealthyTest {

    private val app: Application = RuntimeEnvironment.getApplication()

    @get:Rule
    val fresh = ContentKit.Fresh(login = true)

    /**
     * Returns the first TextView in the activity whose text equals t exactly; first throws when
     * none matches, which fails the test.
     */
    private fun Activity.text(t: String) = allViews().first { it is TextView && it.text.toString() == t }

    /**
     * Measures and lays out the list at exactly 1080 by 6000 pixels so the RecyclerView binds as
     * many rows as fit; a RecyclerView binds rows only during layout.
     */
    private fun RecyclerView.layoutAll() {
        measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY))
        layout(0, 0, 1080, 6000)
    }

    @Test
    fun institutionsAndDiseasesListedAndInstitutionOpensItsAuthPage() {
        val a = Robolectric.buildActivity(HealthInstitutionDiseaseActivity::class.java).setup().get()
        val list = a.findViewById<RecyclerView>(R.id.recyclerView)
        // While the name is not yet found, the run block lays the list out and returns false, so
        // the next poll can see rows bound from data that has since arrived.
        waitFor("institutions listed") { a.allViews().any { it is TextView && it.text == "安心体检中心" } || run { list.layoutAll(); false } }
        list.layoutAll()
        val diseases = a.findViewById<RecyclerView>(R.id.recyclerDisease)
        // The disease list is checked by its adapter's count of 2, which needs no layout.
        waitFor("diseases listed") { (diseases.adapter?.itemCount ?: 0) == 2 }
        // The second institution has role 2: it opens the platform's authorisation page.
        val row = views(list).first { it is TextView && it.text == "安心体检中心" }
        var item: View = row
        while (item.parent !== list) item = item.parent as View
        item.performClick()
        val next = shadowOf(a).nextStartedActivity
        assertEquals(HealthyAuthActivity::class.java.name, next.component!!.className)
        // The auth page receives its address as the param extra.
        assertEquals("https://www.medicine.example/auth2.html", next.getStringExtra("param"))
    }

    @Test
    fun questionnaireNeedsAnAnswerThenIsStored() {
        // The Params carry 5 and 1, which come back below as the stored row's patientId and qid;
        // questionnaireWithoutIdDoesNotOpen leaves the last value empty.
        val intent = Intent(app, EvaluationSubmitActivity::class.java).putExtra("param", Params("5", "", "1"))
        val a = Robolectric.buildActivity(EvaluationSubmitActivity::class.java, intent).setup().get()
        waitFor("question shown") { a.allViews().any { it is TextView && it.text.toString().contains("您是否吸烟") } }
        // Submitting with no option chosen is refused, and the toast names the unanswered
        // question.
        a.text("提交").performClick()
        assertEquals("您是否吸烟？ 这道题没有选择", toast())
        (a.allViews().first { it is CompoundButton && it.text == "否" } as CompoundButton).isChecked = true
        a.text("提交").performClick()
        waitFor("answers stored") { server.rows("evaluation_answers").any { it.get("patientId")?.asString == "5" } }
        val row = server.rows("evaluation_answers").first { it.get("patientId").asString == "5" }
        assertEquals("1", row.get("qid").asString)
        assertTrue(row.get("content").asString, row.get("content").asString.contains("否"))
        // After storing the answers, the screen starts the waiting screen and shows a toast saying
        // a manager is being matched.
        waitFor("waits for a manager") { shadowOf(a).peekNextStartedActivity() != null }
        assertEquals(CheckAllocationActivity::class.java.name, shadowOf(a).nextStartedActivity.component!!.className)
        assertEquals("正在为您匹配健康管理师，请耐心等待哦！", toast())
    }

    @Test
    fun managersOfTheFirstTypeListedAndOneOpens() {
        val a = Robolectric.buildActivity(HealthyManageActivity::class.java).setup().get()
        // Each side of the screen is a container, and the first RecyclerView under it is that
        // side's list.
        fun list(id: Int) = views(a.findViewById(id)).filterIsInstance<RecyclerView>().first()
        // The types beside the managers of the first type.
        list(R.id.fragment_container_left).drawnRow("健康管理")
        tap(list(R.id.fragment_container_right).drawnRow("慢病管理服务"), "慢病管理服务")
        val next = shadowOf(a).nextStartedActivity
        assertEquals(HealthyManagerDetailActivity::class.java.name, next.component!!.className)
        assertEquals("1", next.getStringExtra("param"))
        // The detail is built from the very intent that was started, so it opens as the app opened
        // it.
        val detail = Robolectric.buildActivity(HealthyManagerDetailActivity::class.java, next).setup().get()
        waitFor("detail shown") { detail.allViews().any { it is TextView && it.text.toString().contains("一对一慢病随访") } }
    }

    /** The screen that the system recreates, as on a rotation, still lists the first type's managers. */
    @Test
    fun recreatedScreenStillListsManagers() {
        val c = Robolectric.buildActivity(HealthyManageActivity::class.java).setup()
        c.recreate()
        // isShown is also required, so a matching view that the rebuilt screen keeps hidden does
        // not count.
        waitFor("managers listed") { c.get().allViews().any { it.isShown && it is TextView && it.text.toString() == "慢病管理服务" } }
    }

    /** After a questionnaire without a chosen manager the screen waits until the back office assigns one, then opens it. */
    @Test
    fun waitingScreenOpensTheManagerTheBackOfficeAssigns() {
        // An answer with an empty bid is stored straight through the service, so at first the
        // waiting screen finds no manager.
        runBlocking { VRetrofit.service.commitEvaluation(form("bid" to "", "patientId" to "5", "title" to "心血管健康评估", "qid" to "1", "content" to "[]")) }
        val a = Robolectric.buildActivity(CheckAllocationActivity::class.java).setup().get()
        waitFor("still matching") { toast() == "正在为您匹配健康管理师，请耐心等待哦！" }
        assertNull(shadowOf(a).peekNextStartedActivity())
        // The back office's assignment is made by setting bid 2 on this user's answer rows.
        server.update("evaluation_answers", "uid", AccountHelper.getUserId(), mapOf("bid" to "2"))
        // Advancing the main looper's clock by 30 seconds runs delayed work the waiting screen has
        // posted, so it can check again and see the new bid.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30))
        waitFor("assigned") { shadowOf(a).peekNextStartedActivity() != null }
        val next = shadowOf(a).nextStartedActivity
        assertEquals(HealthyManagerDetailActivity::class.java.name, next.component!!.className)
        // The detail opens for manager "2", the bid just set, and the waiting screen finishes.
        assertEquals("2", next.getStringExtra("param"))
        assertEquals("分配成功", toast())
        assertTrue(a.isFinishing)
    }

    @Test
    fun questionnaireWithoutIdDoesNotOpen() {
        // With the last Params value empty, the screen shows the missing-parameter toast right
        // after setup.
        val intent = Intent(app, EvaluationSubmitActivity::class.java).putExtra("param", Params("5", "", ""))
        Robolectric.buildActivity(EvaluationSubmitActivity::class.java, intent).setup()
        assertEquals("缺少参数", toast())
    }
}
