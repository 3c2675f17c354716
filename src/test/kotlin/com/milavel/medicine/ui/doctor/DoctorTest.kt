/*
 * Robolectric tests that drive the doctor screens: the disease picker, the hospital and doctor
 * pages, doctor search, following, phone booking, the onboarding form and the article form. They
 * check what each screen draws, the toasts it shows, the activity it starts and the rows the test
 * server holds afterwards. Each test builds its activity with an Intent extra that names the
 * record, then reads views and server rows through ContentKit helpers. The private doctors() and
 * detail() helpers hold the shared lookup of the common recyclerView id and the wait for a loaded
 * doctor page.
 */
package com.milavel.medicine.ui.doctor

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.milavel.base.basic.BaseRecyclerAdapter
import com.milavel.medicine.R
import com.milavel.medicine.ui.ContentKit
import com.milavel.medicine.ui.ContentKit.click
import com.milavel.medicine.ui.ContentKit.drawnRow
import com.milavel.medicine.ui.ContentKit.server
import com.milavel.medicine.ui.ContentKit.shown
import com.milavel.medicine.ui.ContentKit.tap
import com.milavel.medicine.ui.ContentKit.toast
import com.milavel.medicine.ui.ContentKit.waitFor
import com.milavel.medicine.ui.account.activity.SmsLoginActivity
import com.milavel.medicine.ui.doctor.activity.DoctorDetailActivity
import com.milavel.medicine.ui.doctor.activity.DoctorDiseaseActivity
import com.milavel.medicine.ui.doctor.activity.DoctorEnterActivity
import com.milavel.medicine.ui.doctor.activity.HospitalDetailActivity
import com.milavel.medicine.ui.doctor.activity.PublishArticleActivity
import com.milavel.medicine.ui.doctor.bean.DoctorBean
import com.milavel.medicine.ui.doctor.fragment.DoctorForDiseaseFragment
import com.milavel.medicine.ui.medicalrecords.activity.MedicalRecordsActivity
import com.milavel.medicine.ui.search.activity.SearchCommonActivity
import com.milavel.medicine.ui.search.activity.SearchParam
import com.milavel.medicine.ui.search.activity.Type
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class DoctorTest {

    @get:Rule
    val fresh = ContentKit.Fresh()

    /**
     * The Robolectric application, used as the Context of every Intent built here.
     */
    private val app: Application = RuntimeEnvironment.getApplication()

    /**
     * Generics are erased, so the cast checks only the adapter class. Wrong element types fail
     * later, when a username is read. A missing adapter fails at the cast itself, because null
     * cannot be cast to a non-null type.
     */
    @Suppress("UNCHECKED_CAST")
    private fun Activity.doctors() =
        (findViewById<RecyclerView>(com.milavel.base.R.id.recyclerView).adapter as BaseRecyclerAdapter<DoctorBean>).items

    /**
     * Passes the doctor id under the "param" extra, and setup() runs the activity through create,
     * start and resume. The helper returns only once tv_nick has text, so callers can read the
     * loaded doctor at once.
     */
    private fun detail(id: String): DoctorDetailActivity {
        val a = Robolectric.buildActivity(DoctorDetailActivity::class.java,
            Intent(app, DoctorDetailActivity::class.java).putExtra("param", id)).setup().get()
        waitFor("detail shown") { a.findViewById<TextView>(R.id.tv_nick).text.isNotEmpty() }
        return a
    }

    /** The doctor tab's disease picker draws its diseases; a tapped disease lists the doctors treating it. */
    @Test
    fun diseaseListsTheDoctorsTreatingIt() {
        // The category row in recyclerFirst is required to be drawn first. Only then is the
        // disease row looked up in recyclerSecond and tapped.
        val tab = ContentKit.host(DoctorForDiseaseFragment())
        tab.findViewById<RecyclerView>(R.id.recyclerFirst).drawnRow("慢性病")
        tap(tab.findViewById<RecyclerView>(R.id.recyclerSecond).drawnRow("高血压"), "高血压")
        // next is given the fragment's host screen and the expected class, which is the disease
        // page that the tap opened.
        val a = ContentKit.next(tab, DoctorDiseaseActivity::class.java)
        a.findViewById<RecyclerView>(com.milavel.base.R.id.recyclerView).drawnRow("王建国")
        // Comparing with a one-item list also fails if any other doctor is listed for this
        // disease.
        assertEquals(listOf("王建国"), a.doctors().map { it.username })
    }

    /** A doctor's page that the system recreates, as on a rotation, still lists the doctor's reviews. */
    @Test
    fun recreatedDetailStillListsReviews() {
        // The controller is kept instead of the activity: recreate() replaces the activity, and
        // c.get() then returns the new instance.
        val c = Robolectric.buildActivity(DoctorDetailActivity::class.java,
            Intent(app, DoctorDetailActivity::class.java).putExtra("param", "1")).setup()
        c.recreate()
        // A missing list counts as zero items, so the check stays false until the recreated page
        // has a list with rows.
        waitFor("reviews listed") { (ContentKit.list(c.get())?.itemCount ?: 0) > 0 }
    }

    @Test
    fun hospitalListsItsDoctors() {
        // The hospital page takes its id under "hospitalId", not the "param" key used by the
        // doctor page.
        val a = Robolectric.buildActivity(HospitalDetailActivity::class.java,
            Intent(app, HospitalDetailActivity::class.java).putExtra("hospitalId", "1")).setup().get()
        waitFor("doctors listed") { a.doctors().isNotEmpty() }
        // Compared as sets, so order and repeated names are ignored. A missing or extra doctor
        // still fails.
        assertEquals(setOf("王建国", "李秀英"), a.doctors().map { it.username }.toSet())
    }

    @Test
    fun searchFindsDoctorsByWhatTheyTreat() {
        // Opens the search in doctor mode with an empty query. The query is typed afterwards.
        val a = Robolectric.buildActivity(SearchCommonActivity::class.java,
            Intent(app, SearchCommonActivity::class.java).putExtra("param", SearchParam(Type.TYPE_DOCTOR, ""))).setup().get()
        // onEditorAction with IME_ACTION_SEARCH plays the keyboard's search key after the text is
        // set.
        a.findViewById<EditText>(R.id.search_view).apply { setText("皮肤") }.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        // The ?.let keeps the check false while the list view is absent. Without it, doctors()
        // would throw on a null view.
        waitFor("doctors found") { a.findViewById<RecyclerView>(com.milavel.base.R.id.recyclerView)?.let { a.doctors().isNotEmpty() } == true }
        assertEquals(listOf("陈丽"), a.doctors().map { it.username })
    }

    /** The doctor's page draws the doctor's reviews; following needs a login, then is kept. */
    @Test
    fun followNeedsLoginThenIsKept() {
        // A var, because the page is opened again after login and the new instance replaces this
        // one.
        var a = detail("1")
        assertEquals("王建国", a.findViewById<TextView>(R.id.tv_nick).text.toString())
        // A lambda, so the list inside viewPager is searched for again on each call. It may not
        // exist when the page first draws.
        val reviews = { ContentKit.find(a.findViewById(R.id.viewPager)) { it is RecyclerView } as RecyclerView? }
        waitFor("reviews list") { reviews() != null }
        reviews()!!.drawnRow("医生很耐心，讲解清楚。")
        a.click(R.id.tv_focus)
        assertEquals("请登录", toast())
        // nextStartedActivity removes the intent from Robolectric's queue, so this is the screen
        // that the follow tap started.
        assertEquals(SmsLoginActivity::class.java.name, shadowOf(a).nextStartedActivity.component?.className)

        // !! fails the test if the login gave no id. The follows row must carry this id.
        val uid = ContentKit.loginUser().id!!
        // Reopened after login, so the second follow tap runs on a page created while signed in.
        a = detail("1")
        a.click(R.id.tv_focus)
        waitFor("follow toast") { toast() == "关注成功" }
        // Both ids must match in one row, so a follow stored for another user or doctor does not
        // pass.
        assertTrue(server.rows("follows").any { it.get("doctorId").asString == "1" && it.get("uid").asString == uid })
        assertEquals("已关注", a.findViewById<TextView>(R.id.tv_focus).text.toString())
    }

    /** A phone consultation, chosen on the doctor's page, books an order at the doctor's phone fee and asks for the patient. */
    @Test
    fun phoneConsultationBooksAnOrderAndAsksForThePatient() {
        val uid = ContentKit.loginUser().id!!
        val a = detail("1")
        // tap takes a view and the text it must show. llPhone chooses phone consultation, then
        // tvSelectType confirms it with its fee label.
        tap(a.shown(R.id.llPhone), "电话咨询")
        tap(a.shown(R.id.tvSelectType), "电话咨询（￥25.00）")
        waitFor("patient asked") { toast() == "请选择患者" }
        // last() takes this user's newest order, so older rows do not affect the checks.
        val order = server.rows("applies").last { it.get("uid").asString == uid }
        assertEquals("1", order.get("did").asString)
        assertEquals("2", order.get("media").asString)
        assertEquals("25.00", order.get("money").asString)
        // The start time must not be earlier than the time the order was added.
        assertTrue(order.get("start_time").asLong >= order.get("add_time").asLong)
        val next = shadowOf(a).nextStartedActivity
        assertEquals(MedicalRecordsActivity::class.java.name, next.component?.className)
    }

    @Test
    fun offlineDoctorCannotBeConsulted() {
        // Doctor 2 is checked without any click: only the status text and the disabled select
        // button are read.
        val a = detail("2")
        assertEquals("忙碌中", a.findViewById<TextView>(R.id.tvOnline).text.toString())
        assertTrue(!a.findViewById<TextView>(R.id.tvSelectType).isEnabled)
    }

    @Test
    fun onboardingFormChecksItsFields() {
        ContentKit.login()
        val a = Robolectric.buildActivity(DoctorEnterActivity::class.java).setup().get()
        // Each commit adds one field and expects the toast for the next missing one, so the checks
        // run in this order: mobile, mobile format, name.
        a.click(R.id.bt_commit)
        assertEquals("请输入手机号", toast())
        a.findViewById<EditText>(R.id.et_mobile).setText("12345")
        a.click(R.id.bt_commit)
        assertEquals("手机号格式不正确", toast())
        a.findViewById<EditText>(R.id.et_mobile).setText("13912345678")
        a.click(R.id.bt_commit)
        assertEquals("请输入姓名", toast())
        // No application may be stored while a field is still missing.
        assertTrue(server.rows("doctor_applies").isEmpty())
    }

    /**
     * Depth-first search, in child-index order, for the first TextView whose text equals t. A
     * non-group view that does not match gives null.
     */
    private fun View.withText(t: String): View? = if (this is TextView && text.toString() == t) this
    else (this as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { g.getChildAt(it).withText(t) } }

    @Test
    fun articleNeedsTitleTextAndPicture() {
        ContentKit.login()
        val a = Robolectric.buildActivity(PublishArticleActivity::class.java).setup().get()
        // The submit button is found by its text from the window root. !! fails the test if no
        // view shows that text.
        val submit = a.window.decorView.withText("提交审核")!!
        submit.performClick()
        assertEquals("请输入文章标题！", toast())
        a.findViewById<EditText>(R.id.et_title).setText("秋季养生")
        submit.performClick()
        assertEquals("请输入描述", toast())
        a.findViewById<EditText>(R.id.et_content).setText("多喝水，早睡早起。")
        submit.performClick()
        assertEquals("请上传至少一张图片", toast())
        // The ?. lets rows with no "title" key count as non-matching instead of throwing.
        assertTrue(server.rows("subjects").none { it.get("title")?.asString == "秋季养生" })
    }
}
