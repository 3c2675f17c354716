/*
 * Drives the health check-in screens end to end against the server tables in ContentKit.server.
 * The screens are built one at a time from the intents the previous screen started. The path runs
 * from the list screen, through the type dialog and patient picker, to the baseline form, the
 * check-in form and the list tabs. Waits use peekNextStartedActivity so the intent is not
 * consumed, and the next call then takes it. Asynchronous saves are confirmed by polling server
 * rows filtered by the logged-in uid.
 */
package com.milavel.medicine.ui.healthclock

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.milavel.base.basic.BaseRecyclerAdapter
import com.milavel.medicine.R
import com.milavel.medicine.ui.ContentKit
import com.milavel.medicine.ui.ContentKit.child
import com.milavel.medicine.ui.ContentKit.click
import com.milavel.medicine.ui.ContentKit.drawnRow
import com.milavel.medicine.ui.ContentKit.form
import com.milavel.medicine.ui.ContentKit.idle
import com.milavel.medicine.ui.ContentKit.server
import com.milavel.medicine.ui.ContentKit.toast
import com.milavel.medicine.ui.ContentKit.type
import com.milavel.medicine.ui.ContentKit.waitFor
import com.milavel.medicine.ui.account.activity.SmsLoginActivity
import com.milavel.medicine.ui.healthclock.activity.HealthClockAddActivity
import com.milavel.medicine.ui.healthclock.activity.HealthClockListActivity
import com.milavel.medicine.ui.healthclock.activity.SupplementInfoActivity
import com.milavel.medicine.ui.healthclock.bean.HealthClockListBean
import com.milavel.medicine.ui.doctor.bean.PatientEvent
import com.milavel.medicine.net.VRetrofit
import kotlinx.coroutines.runBlocking
import org.greenrobot.eventbus.EventBus
import com.milavel.medicine.ui.medicalrecords.activity.MedicalRecordsActivity
import com.milavel.medicine.ui.medicalrecords.activity.Params
import com.milavel.medicine.ui.medicalrecords.viewmodel.PatientViewModel
import okhttp3.MultipartBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** The health clock against the server stand-in. */
@RunWith(RobolectricTestRunner::class)
class HealthClockTest {

    /**
     * Fresh is built without login, so addNeedsLogin runs logged out while the other test logs in
     * itself.
     */
    @get:Rule
    val fresh = ContentKit.Fresh()

    /**
     * Takes the next started intent off the shadow's queue, so each started activity can be read
     * only once.
     */
    private fun Activity.next() = shadowOf(this).nextStartedActivity

    /**
     * Returns the last ImageButton in a depth-first walk of the top bar, so the add button must
     * stay the final image button there.
     */
    private fun Activity.addButton(): View {
        val bar = findViewById<ViewGroup>(R.id.topBar)
        // Collects each child and then its descendants, in order. For example, [back, title,
        // group[add]] yields back, title, group, add, and the final filter picks add.
        fun all(g: ViewGroup): List<View> = (0 until g.childCount).flatMap {
            val v = g.getChildAt(it); listOf(v) + if (v is ViewGroup) all(v) else emptyList()
        }
        return all(bar).filterIsInstance<ImageButton>().last()
    }

    @Test
    fun addNeedsLogin() {
        // With no login, tapping add shows the login toast and starts SmsLoginActivity instead of
        // the type dialog.
        val a = Robolectric.buildActivity(HealthClockListActivity::class.java).setup().get()
        a.addButton().performClick()
        assertEquals("请登录", toast())
        assertEquals(SmsLoginActivity::class.java.name, a.next().component!!.className)
    }

    /**
     * The first check-in of a patient asks for its baseline info (none stored),
     * the next goes straight to the form; the exercise is stored as sent; the lists are everyone's
     * and the account's own.
     */
    @Test
    fun clockInAsksTheBaselineOnceThenListsAllAndMine() {
        // another account's check-in, which only the list of all shows
        ContentKit.loginUser()
        // These requests run as the first logged-in account, so the clock row created here belongs
        // to a uid other than the one used below.
        runBlocking {
            VRetrofit.service.addPatient(form("name" to "周八", "relationType" to "1", "relation" to "本人", "bloodType" to "1"))
            VRetrofit.service.clockAdd(form("patient_id" to VRetrofit.service.getPatients(1).data.first().id, "type" to "3", "num1" to "",
                "num2" to "", "time_interval" to "1", "clock_time" to "1760000000", "cont" to "散步", "motion" to ""))
        }
        // The second loginUser switches the session; its id is the uid that filters the patients,
        // supplements and clocks rows afterwards.
        val uid = ContentKit.loginUser().id!!
        val list = Robolectric.buildActivity(HealthClockListActivity::class.java).setup().get()
        list.addButton().performClick()
        idle()
        (ShadowDialog.getLatestDialog().window!!.decorView).findViewById<View>(R.id.bloodPressure).performClick()
        // Picking a check-in type with no patient chosen shows this toast and opens the patient
        // list for picking.
        assertEquals("请先选择患者", toast())
        val pick = list.next()
        assertEquals(MedicalRecordsActivity::class.java.name, pick.component!!.className)
        assertEquals(Params(true, ""), pick.getSerializableExtra("param"))

        // A patient of this user, then the choice in the patient list (its picking mode, with an empty code):
        // the tap posts PatientEvent and closes; the list screen checks the baseline info.
        PatientViewModel().add(MultipartBody.Builder().setType(MultipartBody.FORM)
            .addFormDataPart("name", "孙七").addFormDataPart("relationType", "1")
            .addFormDataPart("relation", "本人").addFormDataPart("bloodType", "1").build())
        // PatientViewModel.add saves in the background, so the test polls the patients table
        // before reading the new row's id.
        waitFor("patient stored") { server.rows("patients").any { it.get("uid")?.asString == uid } }
        val pid = server.rows("patients").first { it.get("uid").asString == uid }.get("id").asString
        val chooser = Robolectric.buildActivity(MedicalRecordsActivity::class.java, pick).setup().get()
        val recycler0 = chooser.findViewById<RecyclerView>(R.id.recyclerView)
        // The list's footer counts as an item: wait for the patient itself.
        waitFor("patient listed") { (recycler0.adapter as BaseRecyclerAdapter<*>).items.isNotEmpty() && run { recycler0.measure(0, 0); recycler0.layout(0, 0, 1080, 4000); recycler0.childCount > 0 } }
        recycler0.getChildAt(0).performClick()
        // The tap posts PatientEvent and finishes the picker; the list screen reacts by starting
        // the next screen.
        assertTrue(chooser.isFinishing)
        waitFor("baseline asked") { shadowOf(list).peekNextStartedActivity() != null }
        val ask = list.next()
        assertEquals(SupplementInfoActivity::class.java.name, ask.component!!.className)
        // The param joins the patient id and the chosen type code with a pipe; the baseline and
        // check-in screens both receive this same string.
        assertEquals("$pid|1", ask.getStringExtra("param"))

        val a = Robolectric.buildActivity(SupplementInfoActivity::class.java, ask).setup().get()
        idle()
        // idle() lets the fragment transaction commit, so requireView() on the container fragment
        // is non-null.
        val baseline = a.supportFragmentManager.findFragmentById(R.id.container)!!.requireView()
        fun put(id: Int, v: String) = baseline.findViewById<EditText>(id).setText(v)
        val commit = baseline.findViewById<View>(R.id.commitBtn)
        // Each commit reports only the first empty field, so the fields are filled in stages to
        // step through the messages in order.
        commit.performClick()
        assertEquals("请填写血液同型半胱氨酸", toast())
        put(R.id.homocysteineBlood, "12"); put(R.id.totalCholesterol, "5"); put(R.id.triglyceride, "1.5")
        put(R.id.ldl, "3"); put(R.id.hdl, "1.2")
        commit.performClick()
        assertEquals("请填写其他使用的药物，如没有请写：无", toast())
        put(R.id.otherDrugEdt, "无")
        commit.performClick()
        assertEquals("请详细描述病史，如没有请写：无", toast())
        // While validation fails, nothing is sent to the server.
        assertTrue(server.rows("supplements").none { it.get("uid")?.asString == uid })
        put(R.id.medicalHistory, "无")
        commit.performClick()
        // Submission is asynchronous; the check-in form is started only after the save succeeds,
        // so its intent marks the end.
        waitFor("check-in opened") { shadowOf(a).peekNextStartedActivity() != null }
        assertEquals("提交成功", toast())
        // single() also checks that exactly one baseline row exists for this account.
        assertEquals("12", server.rows("supplements").single { it.get("uid").asString == uid }.get("homocysteine_blood").asString)
        val form = a.next()
        assertEquals("$pid|1", form.getStringExtra("param"))

        val add = Robolectric.buildActivity(HealthClockAddActivity::class.java, form).setup().get()
        // The interval options load from the server; the first one is selected by default, which
        // the stored row confirms below.
        waitFor("intervals loaded") { add.findViewById<TextView>(R.id.timeInterval).text == "早餐前" }
        add.click(R.id.commitBtn)
        assertEquals("请输入收缩压", toast())
        add.type(R.id.num1Edt, "120")
        add.click(R.id.commitBtn)
        assertEquals("请输入舒张压", toast())
        add.type(R.id.num2Edt, "80")
        add.click(R.id.commitBtn)
        assertEquals("说说今天的收获与感想吧！", toast())
        add.type(R.id.contentEdt, "早起量血压")
        add.type(R.id.otherNameEdt, "游泳")
        add.type(R.id.otherTimeEdt, "30")
        add.click(R.id.commitBtn)
        waitFor("clock stored") { server.rows("clocks").any { it.get("uid")?.asString == uid } }
        val row = server.rows("clocks").first { it.get("uid").asString == uid }
        // JSON strings print with quotes, so they are trimmed. num1 prints as 120.0 because the
        // server stores a number. The exercise name and the minutes are stored as one array entry.
        assertEquals(listOf(pid, "120.0", "早餐前", "[\"游泳 30\"]", "孙七", "本人", "1"),
            listOf("patient_id", "num1", "time_interval", "motion", "name", "relation", "days").map { row.get(it).toString().trim('"') })
        // The form finishes after the save, and the success toast follows.
        waitFor("done") { add.isFinishing }
        assertEquals("打卡成功", toast())

        // The same patient again: its baseline is stored, so the check-in form opens at once.
        EventBus.getDefault().post(PatientEvent(pid))
        // The same event the picker posts is sent straight to the list screen, which now finds the
        // baseline row and skips the baseline form.
        waitFor("form opened") { shadowOf(list).peekNextStartedActivity() != null }
        assertEquals(HealthClockAddActivity::class.java.name, list.next().component!!.className)

        // A 血糖 check-in (its baseline stored): the form shows one value.
        runBlocking { VRetrofit.service.supplementInfo(form("patient_id" to pid, "type" to "2", "sugar_age" to "3", "medication" to "无", "medical_history" to "无")) }
        // A new type is chosen through the dialog; the picker intent it starts is discarded at the
        // next call, and the event stands in for the pick.
        list.addButton().performClick()
        idle()
        ShadowDialog.getLatestDialog().window!!.decorView.findViewById<View>(R.id.bloodGlucose).performClick()
        list.next()
        EventBus.getDefault().post(PatientEvent(pid))
        waitFor("血糖 form opened") { shadowOf(list).peekNextStartedActivity() != null }
        val sugar = Robolectric.buildActivity(HealthClockAddActivity::class.java, list.next()).setup().get()
        // isShown also checks the parents' visibility, so only the first reading field shows for
        // this type.
        assertEquals(listOf(true, false), listOf(R.id.num1Edt, R.id.num2Edt).map { sugar.findViewById<View>(it).isShown })

        // The lists: all check-ins, then the account's own.
        val again = Robolectric.buildActivity(HealthClockListActivity::class.java).setup().get()
        // The adapter is read again on every call, so the result follows the reload after a tab
        // switch.
        fun names(): List<String> {
            val recycler = again.supportFragmentManager.findFragmentById(R.id.container)!!.requireView().findViewById<RecyclerView>(R.id.recyclerView)
            return (recycler.adapter as BaseRecyclerAdapter<*>).items.map { (it as HealthClockListBean).name }
        }
        // Both accounts' check-ins appear; sorting makes the check independent of row order.
        waitFor("all listed") { names().sorted() == listOf("周八", "孙七").sorted() }
        // a 血脂 check-in without exercise shows neither, nor a hint in place of its reading
        val rows = again.supportFragmentManager.findFragmentById(R.id.container)!!.requireView().findViewById<RecyclerView>(R.id.recyclerView)
        // The other account's check-in was stored with an empty motion, so its exercise view stays
        // hidden.
        assertFalse(rows.drawnRow("周八").child(R.id.sportContent).isShown)
        // Fails if any visible TextView in that row shows only its hint because its text is empty.
        assertTrue(ContentKit.views(rows.drawnRow("周八")).none { (it as? TextView)?.run { isShown && text.isEmpty() && !hint.isNullOrEmpty() } == true })
        // The stored exercise entry is shown with a minutes suffix appended.
        assertTrue(ContentKit.find(rows.drawnRow("孙七")) { (it as? TextView)?.text == "游泳 30分钟" } != null)
        // The mine tab reloads the list with only this account's check-ins, so the other account's
        // entry drops out.
        again.click(R.id.mine)
        idle()
        waitFor("mine listed") { names() == listOf("孙七") }
    }
}
