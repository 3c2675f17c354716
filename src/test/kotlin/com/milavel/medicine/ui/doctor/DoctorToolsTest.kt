/*
 * Robolectric tests for the doctor area's tools: booking from a schedule, the monthly consultant,
 * customer service, the health hub, onboarding, signing, publishing and the workbench. Each test
 * logs in when it needs to and opens a screen with an Intent extra. It then acts on views, dialogs
 * and popups through ContentKit helpers and reads back the StubServer's tables through server.rows
 * or mine. The @Before and @After hooks switch off chat auto-login and clear PayTask's test
 * result, so no test inherits these from another. Private helpers carry the flows several tests
 * repeat: opening a doctor page, finding a schedule row, choosing a patient, picking a department,
 * filling the onboarding form, and building real PNG and MP4 bytes to upload and compare.
 */
package com.milavel.medicine.ui.doctor

import android.app.Activity
import android.app.Application
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.alipay.sdk.app.PayTask
import com.google.gson.JsonObject
import com.hyphenate.chat.EMClient
import com.hyphenate.easeim.EaseHelper
import com.hyphenate.easeim.section.chat.activity.ChatActivity
import com.milavel.base.basic.BaseRecyclerAdapter
import com.milavel.base.config.AccountHelper
import com.milavel.base.utils.StringUtils
import com.milavel.base.view.PicturesPreviewer
import com.milavel.medicine.R
import com.milavel.medicine.WebActivity
import com.milavel.medicine.net.VRetrofit
import com.milavel.medicine.ui.ContentKit
import com.milavel.medicine.ui.ContentKit.click
import com.milavel.medicine.ui.ContentKit.clickText
import com.milavel.medicine.ui.ContentKit.drawnRow
import com.milavel.medicine.ui.ContentKit.form
import com.milavel.medicine.ui.ContentKit.idle
import com.milavel.medicine.ui.ContentKit.mine
import com.milavel.medicine.ui.ContentKit.next
import com.milavel.medicine.ui.ContentKit.open
import com.milavel.medicine.ui.ContentKit.pickMenu
import com.milavel.medicine.ui.ContentKit.pickPicture
import com.milavel.medicine.ui.ContentKit.pickRegion
import com.milavel.medicine.ui.ContentKit.settle
import com.milavel.medicine.ui.ContentKit.shown
import com.milavel.medicine.ui.ContentKit.started
import com.milavel.medicine.ui.ContentKit.tap
import com.milavel.medicine.ui.ContentKit.toast
import com.milavel.medicine.ui.ContentKit.type
import com.milavel.medicine.ui.ContentKit.views
import com.milavel.medicine.ui.ContentKit.waitFor
import com.milavel.medicine.ui.account.activity.LoginActivity
import com.milavel.medicine.ui.account.activity.SmsLoginActivity
import com.milavel.medicine.ui.doctor.activity.DoctorDetailActivity
import com.milavel.medicine.ui.doctor.activity.DoctorEnterActivity
import com.milavel.medicine.ui.doctor.activity.DoctorLunJianActivity
import com.milavel.medicine.ui.doctor.activity.DoctorScheduleListActivity
import com.milavel.medicine.ui.doctor.activity.DoctorSignActivity
import com.milavel.medicine.ui.doctor.activity.PublishArticleActivity
import com.milavel.medicine.ui.doctor.activity.PublishVideoActivity
import com.milavel.medicine.ui.doctor.bean.ScheduleBean
import com.milavel.medicine.ui.doctor.dialog.DepartmentDialog
import com.milavel.medicine.ui.greenpass.activity.ReserveEnsureInfoActivity
import com.milavel.medicine.ui.greenpass.dialog.GetNumberDialog
import com.milavel.medicine.ui.medicalrecords.activity.MRecordsDetailActivity
import com.milavel.medicine.ui.medicalrecords.activity.MedicalRecordsActivity
import com.milavel.medicine.ui.medicalrecords.activity.Params
import com.milavel.medicine.ui.qa.activity.AskActivity
import com.milavel.medicine.ui.qa.fragment.QAListFragment
import com.milavel.medicine.ui.shop.activity.DrugConsultActivity
import com.milavel.medicine.ui.shop.activity.DrugDetailActivity
import com.milavel.medicine.ui.shop.activity.PayActivity
import com.milavel.medicine.ui.shop.activity.PayParams
import com.milavel.medicine.ui.subject.activity.SubjectDetailActivity
import com.milavel.medicine.ui.subject.fragment.SubjectHomeListFragment
import com.milavel.medicine.ui.user.activity.MyCounselorActivity
import com.milavel.medicine.ui.user.activity.MyWorkActivity
import com.milavel.medicine.ui.user.bean.CounselorBean
import com.milavel.medicine.ui.video.fragment.VideoListFragment
import com.milavel.stub.server.StubServer
import com.qmuiteam.qmui.widget.QMUITopBar
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.io.File
import java.net.URL
import javax.imageio.ImageIO
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.junit.Rule

/**
 * The doctor area's tools against the stand-in server: booking from the schedule,
 * the monthly consultant, customer service, the doctors-talk-health hub, onboarding,
 * signing, publishing an article and a video, and the workbench.
 */
@RunWith(RobolectricTestRunner::class)
class DoctorToolsTest {

    @get:Rule
    val fresh = ContentKit.Fresh()

    private val app: Application = RuntimeEnvironment.getApplication()
    /**
     * A getter, so each use reads ContentKit.server again instead of a value captured when the
     * test class was built.
     */
    private val server: StubServer get() = ContentKit.server
    @Before
    fun chatAndPayUnset() {
        // With auto-login off, the app login alone leaves the chat client signed out. The
        // customer-service test relies on that state.
        EaseHelper.getInstance().autoLogin = false
        // Clearing the test result here and in @After stops a status set by one test, such as
        // "9000", from reaching another.
        PayTask.setTestResultStatus(null)
    }

    @After
    fun payUnset() = PayTask.setTestResultStatus(null)

    // ---------------------------------------------------------------- helpers

    private fun Activity.title() = views(window.decorView).filterIsInstance<QMUITopBar>().first().title.toString()
    /**
     * Read again on each call, so it follows a login made partway through a test.
     */
    private fun uid() = AccountHelper.getUserId()
    /**
     * Gives "" both for a missing key and for JSON null. Checks such as the consultant's empty
     * doctor_accepts_time_id can then compare with "" instead of throwing.
     */
    private fun JsonObject.s(k: String) = get(k)?.takeIf { !it.isJsonNull }?.asString ?: ""

    /** A patient of the logged-in user, added as the records screens do. */
    private fun addPatient(name: String) = runBlocking {
        // Calls the service directly inside runBlocking, so the patient row exists before any
        // screen under test loads. The cardId is the same one the signing test accepts.
        VRetrofit.service.addPatient(form("name" to name, "relationType" to "1", "relation" to "本人", "bloodType" to "A",
            "cardId" to "11010519491231002X", "height" to "170", "weight" to "60", "allergy" to "无", "note" to ""))
    }

    /**
     * Opens through ContentKit.open. Like the helper in DoctorTest, it returns only once tv_nick
     * has text.
     */
    private fun detail(id: String): DoctorDetailActivity {
        val a = open(DoctorDetailActivity::class.java, Intent(app, DoctorDetailActivity::class.java).putExtra("param", id))
        waitFor("doctor shown") { a.findViewById<TextView>(R.id.tv_nick).text.isNotEmpty() }
        return a
    }

    /**
     * measure(0, 0) uses UNSPECIFIED specs, then the list is laid out into a 1080 by 4000 box so
     * holders are bound for the rows that fit. A row beyond that box has no holder, and the
     * callers' !! would fail.
     */
    private fun RecyclerView.laidOut() = apply { measure(0, 0); layout(0, 0, 1080, 4000) }

    /**
     * The caller picks T. Because of erasure, a wrong T fails only when an element is used.
     */
    @Suppress("UNCHECKED_CAST")
    private fun <T> RecyclerView.items() = (adapter as BaseRecyclerAdapter<T>).items

    private fun Activity.list(): RecyclerView = findViewById(com.milavel.base.R.id.recyclerView)
    /**
     * requireView throws if the fragment's view has not been created yet.
     */
    private fun Fragment.list(): RecyclerView = requireView().findViewById(com.milavel.base.R.id.recyclerView)

    /** The schedule list's row of the slot with this id. */
    private fun Activity.slot(id: String): View {
        // Layout happens first, so the holder lookup below can find bound rows.
        val list = list().laidOut()
        // Finds the position in the adapter's items by slot id, not by what is drawn on screen.
        val index = list.items<ScheduleBean>().indexOfFirst { it.id == id }
        // Gives a failure that names the slot when it is absent, before the !! below could fail on
        // a missing holder.
        assertTrue("slot $id listed", index >= 0)
        return list.findViewHolderForAdapterPosition(index)!!.itemView
    }

    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()
    /**
     * first() throws NoSuchElementException when no schedule row has this id.
     */
    private fun lockNum(slot: String) = server.rows("schedules").first { it.s("id") == slot }.get("lock_num").asInt

    /**
     * The latest dialog Robolectric saw. Callers use it right after the action that opens the
     * dialog they expect.
     */
    private fun dialogRoot() = ShadowDialog.getLatestDialog().window!!.decorView as ViewGroup
    private fun <T : View> ViewGroup.all(cls: Class<T>) = views(this).filterIsInstance(cls)

    /** In the patient list of a booking, picks the first patient and confirms; answers the pay screen. */
    private fun choosePatientAndConfirm(records: MedicalRecordsActivity): PayActivity {
        val list = records.list()
        // Only emptiness is checked, so the element type does not matter here.
        waitFor("patients listed") { list.items<Any>().isNotEmpty() }
        // Taps the first patient row after layout, which opens the patient detail screen.
        list.laidOut().findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val patient = next(records, MRecordsDetailActivity::class.java)
        assertEquals("选择患者", patient.title())
        // bt_ok confirms the chosen patient. The confirmation toast and the pay screen follow.
        patient.click(R.id.bt_ok)
        waitFor("booking confirmed") { toast() == "预约成功, 请支付" }
        // The pay screen is started from the patient screen, not from the list. Callers read its
        // PayParams.
        return next(patient, PayActivity::class.java)
    }

    /** A real PNG picture of the given size. */
    private fun png(w: Int = 64, h: Int = 48): ByteArray {
        val img = BufferedImage(w, h, BufferedImage.TYPE_INT_RGB)
        // Gives each pixel a different colour. For example, (2,3) gives red 8, green 15 and blue
        // 0x80, which is 0x080F80.
        for (x in 0 until w) for (y in 0 until h) img.setRGB(x, y, (x * 4 shl 16) or (y * 5 shl 8) or 0x80)
        // ImageIO encodes the image in memory. Tests compare these bytes with the uploaded file.
        return ByteArrayOutputStream().also { ImageIO.write(img, "png", it) }.toByteArray()
    }

    /** A small MP4 file: its ftyp box and an mdat box of sample bytes. */
    private fun mp4(): ByteArray {
        // Each box is a 4-byte big-endian size that counts the 8-byte header plus the body, then a
        // 4-character ASCII type, then the body. For example, a 20-byte body gives the size bytes
        // 0,0,0,28.
        fun box(type: String, body: ByteArray) = ByteArrayOutputStream().apply {
            val size = 8 + body.size
            write(byteArrayOf((size ushr 24).toByte(), (size ushr 16).toByte(), (size ushr 8).toByte(), size.toByte()))
            write(type.toByteArray(Charsets.US_ASCII))
            write(body)
        }.toByteArray()
        // The ftyp body is a 4-byte brand, 4 version bytes and 12 bytes of brands, so the box is
        // 28 bytes. mdat holds 4096 bytes of (i*31 mod 251), 4104 bytes in all.
        return box("ftyp", "isom".toByteArray() + byteArrayOf(0, 0, 2, 0) + "isomiso2mp41".toByteArray()) +
            box("mdat", ByteArray(4096) { (it * 31 % 251).toByte() })
    }

    private fun upload(url: String): ByteArray {
        // Fails, with the URL as the message, unless the URL lies under the server's /upload/
        // path. It then fetches the stored bytes so they can be compared with what was picked.
        assertTrue(url, url.startsWith(server.baseUrl() + "/upload/"))
        return URL(url).readBytes()
    }

    // ---------------------------------------------------------------- the schedule

    @Test
    fun videoConsultationBooksAnOnlineSlotOfTheSchedule() {
        ContentKit.login()
        // Added before booking, so the patient list reached after the booking has a row to choose.
        addPatient("张三")
        val doctor = detail("1")
        tap(doctor.shown(R.id.llVideo), "视频问诊")
        tap(doctor.shown(R.id.tvSelectType), "视频问诊（￥30.00）")
        val schedule = next(doctor, DoctorScheduleListActivity::class.java)
        assertEquals("排班列表", schedule.title())
        // Doctor 1's schedule must list exactly three slots.
        waitFor("slots listed") { schedule.list().items<ScheduleBean>().size == 3 }

        // Read before booking. The server and the row must both show this number grow by one.
        val taken = lockNum("1")
        var row = schedule.slot("1")
        assertEquals("线上问诊：", row.text(R.id.tv_type))
        // The expected text is built with the same formatter from the slot's start and end
        // seconds, so the check follows that formatter's format and zone.
        assertEquals(StringUtils.stampToDateDuration(1893456000L, 1893463200L), row.text(R.id.tv_date))
        assertEquals("30.00￥/次", row.text(R.id.tv_money))
        // tv_unapply_count shows the places taken; tv_apply_count shows the slot's capacity.
        assertEquals("$taken", row.text(R.id.tv_unapply_count))
        assertEquals("/10人", row.text(R.id.tv_apply_count))
        tap(row.findViewById(R.id.bt_apply), "立即预约")
        waitFor("patient asked") { toast() == "请选择患者" }

        // single() fails unless mine gives exactly one applies row.
        val order = mine("applies").single()
        assertEquals("1", order.s("did"))
        assertEquals("1", order.s("doctor_accepts_time_id"))
        assertEquals("1", order.s("type"))
        assertEquals("30.00", order.s("money"))
        assertEquals("1", order.s("source"))
        // Equals the start second that the tv_date check above was built from.
        assertEquals("1893456000", order.s("start_time"))
        assertEquals("王建国", order.s("doctor_name"))
        // the booking holds a place of the slot
        assertEquals(taken + 1, lockNum("1"))

        // The patient list is started from the schedule screen, not from the doctor page.
        val records = next(schedule, MedicalRecordsActivity::class.java)
        val params = records.intent.getSerializableExtra("param") as Params
        assertTrue(params.select)
        assertEquals(order.s("order_code"), params.code)
        val pay = choosePatientAndConfirm(records)
        val payParams = pay.intent.getSerializableExtra("param") as PayParams
        assertEquals(order.s("order_code"), payParams.code)
        assertEquals("3", payParams.type)
        val patient = mine("patients").single()
        // The patient chosen in the list is written back to the order as patient_id.
        assertEquals(patient.s("id"), mine("applies").single().s("patient_id"))

        // told of the booking, the schedule reloads and shows the place taken
        waitFor("schedule reloaded") { schedule.slot("1").text(R.id.tv_unapply_count) == "${taken + 1}" }
    }

    @Test
    fun outpatientSlotTakesANumberThenConfirmsTheBooking() {
        ContentKit.login()
        // Opens the schedule straight from doctor id "1", without going through the doctor page.
        val schedule = open(DoctorScheduleListActivity::class.java,
            Intent(app, DoctorScheduleListActivity::class.java).putExtra("param", "1"))
        waitFor("slots listed") { schedule.list().items<ScheduleBean>().isNotEmpty() }
        val row = schedule.slot("2")
        assertEquals("门诊预约：", row.text(R.id.tv_type))
        assertEquals("50.00￥/次", row.text(R.id.tv_money))
        row.findViewById<View>(R.id.bt_apply).performClick()
        // True only once a GetNumberDialog is both the latest dialog and showing.
        waitFor("number taken") { ShadowDialog.getLatestDialog() is GetNumberDialog && ShadowDialog.getLatestDialog().isShowing }

        val order = mine("applies").single()
        // This path stores source "2", while the video booking above stores "1".
        assertEquals("2", order.s("source"))
        assertEquals("2", order.s("doctor_accepts_time_id"))
        assertEquals("50.00", order.s("money"))
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(views(dialogRoot()).filterIsInstance<TextView>().any { it.text.toString() == "取号成功" })
        // payNow must close the dialog, and the confirm screen is then started from the schedule.
        dialog.findViewById<View>(R.id.payNow).performClick()
        assertFalse(dialog.isShowing)

        // The confirm screen takes the order code under "orderCode", not "param".
        val confirm = next(schedule, ReserveEnsureInfoActivity::class.java)
        assertEquals(order.s("order_code"), confirm.intent.getStringExtra("orderCode"))
        // The price is waited on as a sign that the booking has loaded; the doctor and time lines
        // are read after it.
        waitFor("booking shown") { confirm.findViewById<TextView>(R.id.servicePriceValue).text.toString() == "¥50.00" }
        assertEquals("医生信息：王建国 市第一人民医院—心血管内科", confirm.findViewById<TextView>(R.id.doctorInfo).text.toString())
        assertEquals("预约时间：${StringUtils.stampToDate3(1893542400L)} — ${StringUtils.stampToDate3(1893549600L)}",
            confirm.findViewById<TextView>(R.id.reserveDateTime).text.toString())
    }

    @Test
    fun fullSlotsAndUnscheduledDoctorsCannotBeBookedAndBookingNeedsALogin() {
        // a doctor without a schedule offers no video consultation
        val unscheduled = detail("4")
        unscheduled.click(R.id.llVideo)
        // Opening the video option on doctor 4 must leave the select button disabled.
        assertFalse(unscheduled.findViewById<TextView>(R.id.tvSelectType).isEnabled)

        val schedule = open(DoctorScheduleListActivity::class.java,
            Intent(app, DoctorScheduleListActivity::class.java).putExtra("param", "1"))
        waitFor("slots listed") { schedule.list().items<ScheduleBean>().isNotEmpty() }
        val full = schedule.slot("5")
        assertEquals("被抢完了", full.text(R.id.bt_apply))
        assertEquals("5", full.text(R.id.tv_unapply_count))
        // A full slot shows its taken count and a disabled button.
        assertFalse(full.findViewById<View>(R.id.bt_apply).isEnabled)

        // Counts every applies row, not only one user's rows, since no one is signed in.
        val before = server.rows("applies").size
        schedule.slot("1").findViewById<View>(R.id.bt_apply).performClick()
        waitFor("login asked") { toast() == "请登录" }
        // The schedule sends the user to LoginActivity, while the doctor page sends them to
        // SmsLoginActivity.
        assertEquals(LoginActivity::class.java.name, shadowOf(schedule).nextStartedActivity?.component?.className)
        // The refused booking adds no row.
        assertEquals(before, server.rows("applies").size)
    }

    // ---------------------------------------------------------------- the monthly consultant

    @Test
    fun monthlyConsultantIsSubscribedPaidThenListed() {
        var doctor = detail("1")
        // Shown with one decimal, unlike the two-decimal slot fees. The order stores the same
        // string.
        assertEquals("99.0", doctor.findViewById<TextView>(R.id.tvConsultantPrice).text.toString())
        tap(doctor.shown(R.id.llConsultant), "医疗顾问")
        assertEquals("请登录", toast())
        started(doctor, SmsLoginActivity::class.java)

        ContentKit.login()
        addPatient("李四")
        doctor = detail("1")
        tap(doctor.shown(R.id.llConsultant), "医疗顾问")
        waitFor("patient asked") { toast() == "请选择患者" }
        val order = mine("applies").single()
        assertEquals("3", order.s("type"))
        assertEquals("99.0", order.s("money"))
        // The consultant order has no slot, and s() turns the absent field into "".
        assertEquals("", order.s("doctor_accepts_time_id"))

        val pay = choosePatientAndConfirm(next(doctor, MedicalRecordsActivity::class.java))
        val params = pay.intent.getSerializableExtra("param") as PayParams
        assertEquals(order.s("order_code"), params.code)
        assertEquals("4", params.type)
        // Set before the Alipay tap; the @After hook clears it again.
        PayTask.setTestResultStatus("9000")
        pay.click(R.id.tv_ali)
        // A finished pay screen marks the payment as done, and MyCounselorActivity is started from
        // it.
        waitFor("paid") { pay.isFinishing }

        val consultants = next(pay, MyCounselorActivity::class.java)
        assertEquals("医疗顾问", consultants.title())
        waitFor("consultant listed") { consultants.list().items<CounselorBean>().isNotEmpty() }
        assertEquals("王建国", consultants.list().items<CounselorBean>().single().doctor_name)
        // the subscription runs thirty days from the booking
        val row = consultants.list().items<CounselorBean>().single()
        assertTrue(row.start_time >= order.get("add_time").asLong)
        // Thirty days of seconds: a start of 1000 gives an end of 2593000.
        assertEquals(row.start_time + 30 * 86400, row.end_time)
    }

    // ---------------------------------------------------------------- customer service

    @Test
    fun customerServiceOnADoctorsPageSignsIntoChatThenOpensTheDoctorsChat() {
        var doctor = detail("1")
        tap(doctor.shown(R.id.llService), "客服")
        assertEquals("请登录", toast())
        started(doctor, SmsLoginActivity::class.java)

        ContentKit.login()
        // Signed into the app but not into chat, because @Before turned off auto-login.
        assertFalse(EMClient.getInstance().isLoggedInBefore)
        doctor = detail("1")
        tap(doctor.shown(R.id.llService), "客服")
        // peekNextStartedActivity leaves the intent queued, so started() on the next line can
        // still take it.
        waitFor("chat opened") { shadowOf(doctor).peekNextStartedActivity() != null }
        val intent = started(doctor, ChatActivity::class.java)
        assertEquals("doctor1", intent.getStringExtra("conversationId"))
        // The chat account must be the hx_username stored for this user.
        val me = server.rows("users").first { it.s("id") == uid() }.s("hx_username")
        assertEquals(me, EMClient.getInstance().currentUser)

        // Opens the chat with the very intent the doctor page sent.
        val chat = open(ChatActivity::class.java, intent)
        assertFalse(chat.isFinishing)
        chat.type(R.id.et_message, "您好，请问复诊需要带什么？")
        chat.click(R.id.btn_send)
        // One send leaves exactly one message in the conversation.
        assertEquals(1, EMClient.getInstance().chatManager().getConversation("doctor1").allMessages.size)

        // signed in now, the next tap opens the chat at once
        tap(doctor.shown(R.id.llService), "客服")
        // No wait here, unlike the first signed-in tap.
        assertEquals("doctor1", started(doctor, ChatActivity::class.java).getStringExtra("conversationId"))
    }

    @Test
    fun customerServiceOnAProductPageOpensTheConsultation() {
        val drug = open(DrugDetailActivity::class.java, Intent(app, DrugDetailActivity::class.java).putExtra("param", "1"))
        drug.click(R.id.bt_service)
        assertEquals("请登录", toast())
        started(drug, SmsLoginActivity::class.java)

        ContentKit.login()
        drug.click(R.id.bt_service)
        val consult = next(drug, DrugConsultActivity::class.java)
        // The consultation screen gets "5" as its param, the same value the feedback row stores as
        // type.
        assertEquals("5", consult.intent.getStringExtra("param"))
        assertEquals("立即咨询", consult.title())
        consult.click(R.id.tvSubmit)
        assertEquals("请输入咨询内容", toast())
        // Typed with spaces around it; the stored content must come out trimmed.
        consult.type(R.id.et_content, "  这个药孕妇可以吃吗？ ")
        consult.click(R.id.tvSubmit)
        waitFor("sent") { toast() == "提交成功" && consult.isFinishing }
        val asked = mine("feedback").single()
        assertEquals("5", asked.s("type"))
        assertEquals("这个药孕妇可以吃吗？", asked.s("content"))
    }

    // ---------------------------------------------------------------- the hub

    @Test
    fun hubListsQuestionsVideosAndArticles() {
        // Nulls subject 3's click_num before the hub loads. The final tap checks that this article
        // still opens.
        server.update("subjects", "id", "3", mapOf("click_num" to null))
        // tapHomeTile returns the screen the hub is started from.
        val hub = next(ContentKit.tapHomeTile("医生论健"), DoctorLunJianActivity::class.java)
        assertEquals("医生论健", hub.title())
        val pager = hub.findViewById<ViewPager>(R.id.viewPager)
        assertEquals(listOf("健康问答", "健康宣教", "健康科普"), (0 until pager.adapter!!.count).map { pager.adapter!!.getPageTitle(it).toString() })
        val fragments = hub.supportFragmentManager
        // singleOrNull keeps the check false while the fragment is absent or present twice.
        waitFor("questions listed") {
            fragments.fragments.filterIsInstance<QAListFragment>().singleOrNull()?.list()?.items<Any>()?.isNotEmpty() == true
        }
        // The video list must show every type "2" subject, not just some of them.
        val videos = server.rows("subjects").count { it.s("type") == "2" }
        waitFor("videos listed") {
            fragments.fragments.filterIsInstance<VideoListFragment>().singleOrNull()?.list()?.items<Any>()?.size == videos
        }
        // ViewPager builds only pages next to the current one by default, so the article fragment
        // is checked only after moving to page 2 and idling.
        pager.currentItem = 2
        idle()
        waitFor("articles listed") {
            fragments.fragments.filterIsInstance<SubjectHomeListFragment>().singleOrNull()?.list()?.items<Any>()?.isNotEmpty() == true
        }
        // an article that the server gives no click count opens all the same
        pager.settle()
        fragments.fragments.filterIsInstance<SubjectHomeListFragment>().single().list().drawnRow("湿疹的日常护理").performClick()
        // The tapped article's id "3" is passed as the "param" extra.
        assertEquals("3", started(hub, SubjectDetailActivity::class.java).getStringExtra("param"))
    }

    /** Opens the hub's "发布" menu; answers its content. */
    private fun publishMenu(hub: Activity): View {
        hub.clickText("发布")
        // The menu is a PopupWindow, read from the application's shadow instead of a dialog.
        val popup = shadowOf(app).latestPopupWindow
        assertTrue(popup.isShowing)
        return popup.contentView
    }

    @Test
    fun hubMenuAndOnboardingNeedALoginThenOpenTheirScreens() {
        // Not logged in, so every entry below must ask for a login first.
        val hub = open(DoctorLunJianActivity::class.java)
        publishMenu(hub).findViewById<View>(R.id.tvArticle).performClick()
        assertEquals("请登录", toast())
        started(hub, SmsLoginActivity::class.java)
        hub.click(R.id.bt_doctor_enter)
        // The onboarding button uses a different prompt from the menu entries.
        assertEquals("请先登录", toast())
        started(hub, SmsLoginActivity::class.java)

        ContentKit.login()
        val menu = publishMenu(hub)
        assertEquals(listOf("提问", "发布视频", "发布文章"),
            listOf(R.id.tvQA, R.id.tvVideo, R.id.tvArticle).map { menu.findViewById<TextView>(it).text.toString() })
        for ((id, screen) in listOf(R.id.tvQA to AskActivity::class.java, R.id.tvVideo to PublishVideoActivity::class.java,
            R.id.tvArticle to PublishArticleActivity::class.java)) {
            // The menu is reopened for each entry, because choosing one dismisses the popup, as
            // the next line checks.
            publishMenu(hub).findViewById<View>(id).performClick()
            assertFalse(shadowOf(app).latestPopupWindow.isShowing)
            started(hub, screen)
        }
        hub.click(R.id.bt_doctor_enter)
        started(hub, DoctorEnterActivity::class.java)
    }

    // ---------------------------------------------------------------- onboarding

    /** In the department dialog, picks first-level [first] and then its child [second]. */
    private fun pickDepartment(first: Int, second: Int) {
        val dialog = ShadowDialog.getLatestDialog()
        // Fails early if the latest dialog is not the department picker.
        assertTrue(dialog is DepartmentDialog)
        val root = dialogRoot()
        val firsts = root.findViewById<RecyclerView>(R.id.recycler_first).laidOut()
        firsts.findViewHolderForAdapterPosition(first)!!.itemView.performClick()
        // Idling after the first-level tap lets the child list fill before it is laid out.
        idle()
        // The child list's id recording_second is used as it stands.
        val seconds = root.findViewById<RecyclerView>(R.id.recording_second).laidOut()
        seconds.findViewHolderForAdapterPosition(second)!!.itemView.performClick()
        idle()
        // Choosing a child closes the dialog.
        assertFalse(dialog.isShowing)
    }

    /** Fills the onboarding form, checking each missing field's message on the way; submits it. */
    private fun fillAndSubmit(a: DoctorEnterActivity) {
        // Idles after each click so the toast is in place before it is read.
        val commit = { a.click(R.id.bt_commit); idle() }
        a.type(R.id.et_mobile, "13912345678")
        a.type(R.id.et_name, "赵医生")
        commit()
        assertEquals("请输入年龄", toast())
        a.type(R.id.et_age, "45")
        commit()
        assertEquals("请选择性别", toast())
        // pickMenu(1) takes the second menu entry; the form shows "女".
        a.click(R.id.et_sex); pickMenu(1)
        assertEquals("女", a.findViewById<TextView>(R.id.et_sex).text.toString())
        commit()
        assertEquals("请选择城市", toast())
        a.click(R.id.et_city); pickRegion()
        assertEquals("北京市", a.findViewById<TextView>(R.id.et_city).text.toString())
        commit()
        assertEquals("请选择科室", toast())
        // The click is inside the check, so it is repeated each time the check runs until the
        // department dialog is the latest dialog and showing.
        waitFor("departments loaded") { a.click(R.id.et_department); ShadowDialog.getLatestDialog() is DepartmentDialog && ShadowDialog.getLatestDialog().isShowing }
        val firsts = dialogRoot().findViewById<RecyclerView>(R.id.recycler_first).laidOut()
        // mapNotNull drops positions with no bound holder, so only laid-out rows are compared.
        assertEquals(listOf("内科", "儿科", "皮肤科"), (0 until firsts.adapter!!.itemCount).mapNotNull {
            firsts.findViewHolderForAdapterPosition(it)?.itemView?.findViewById<TextView>(R.id.tv_item)?.text?.toString()
        })
        // First level 1 with child 0. The saved ids are checked in the onboarding test.
        pickDepartment(1, 0)
        assertEquals("儿科-小儿内科", a.findViewById<TextView>(R.id.et_department).text.toString())
        commit()
    }

    @Test
    fun onboardingSavesTheApplicationThenGoesToSigning() {
        ContentKit.login()
        val a = open(DoctorEnterActivity::class.java)
        assertEquals("医生入驻", a.title())
        fillAndSubmit(a)
        waitFor("welcomed") { views(dialogRoot()).any { it is TextView && it.text.toString() == "入驻成功！" } }
        val saved = mine("doctor_applies").single()
        // Sex is saved as "2" for the menu entry chosen, and the departments are saved as ids, not
        // names.
        assertEquals(mapOf("username" to "赵医生", "phone" to "13912345678", "age" to "45", "sex" to "2", "city" to "北京市",
            "department_id" to "12", "department2_id" to "121"),
            listOf("username", "phone", "age", "sex", "city", "department_id", "department2_id").associateWith { saved.s(it) })

        // tvSure opens signing with the saved application's id and finishes onboarding.
        dialogRoot().findViewById<View>(R.id.tvSure).performClick()
        val sign = started(a, DoctorSignActivity::class.java)
        assertEquals(saved.s("id"), sign.getStringExtra("param"))
        assertTrue(a.isFinishing)
    }

    @Test
    fun onboardingCanBeLeftForLaterBrowsing() {
        ContentKit.login()
        val hub = open(DoctorLunJianActivity::class.java)
        hub.click(R.id.bt_doctor_enter)
        val a = next(hub, DoctorEnterActivity::class.java)
        fillAndSubmit(a)
        waitFor("welcomed") { views(dialogRoot()).any { it is TextView && it.text.toString() == "先逛逛" } }
        dialogRoot().findViewById<View>(R.id.tvCancel).performClick()
        assertTrue(a.isFinishing)
        // Leaving for later also finishes the hub that opened the form.
        assertTrue(hub.isFinishing)
        // The application is saved on this path too.
        assertEquals(1, mine("doctor_applies").size)
    }

    // ---------------------------------------------------------------- signing

    @Test
    fun signingChecksTheIdCardAndPhotosThenOpensTheSigningPage() {
        ContentKit.login()
        // Without a "param" extra, the signing screen finishes at once.
        assertTrue(open(DoctorSignActivity::class.java).isFinishing)

        val a = open(DoctorSignActivity::class.java, Intent(app, DoctorSignActivity::class.java).putExtra("param", "88"))
        assertEquals("签约", a.title())
        val commit = { a.click(R.id.bt_commit); idle() }
        commit()
        assertEquals("请输入身份证号", toast())
        // Differs from the accepted id only in its last character, and is refused.
        a.type(R.id.et_card, "110105194912310021")
        commit()
        assertEquals("请检查身份证号是否正确", toast())
        a.type(R.id.et_card, "11010519491231002X")
        commit()
        assertEquals("请上传人像面照片", toast())
        val front = png(90, 60)
        a.click(R.id.ivCardJust)
        // Supplies these bytes as the picked picture for the front slot.
        pickPicture(a, front)
        commit()
        assertEquals("请上传国徽面照片", toast())
        val back = png(80, 50)
        a.click(R.id.ivCardBack)
        pickPicture(a, back)
        commit()

        // A valid form ends with the screen finishing and WebActivity started.
        waitFor("signing page") { a.isFinishing }
        val web = started(a, WebActivity::class.java)
        val page = web.getSerializableExtra("param") as WebActivity.Params
        assertEquals("签约", page.title)
        val signed = mine("doctor_signs").single()
        // The web page shows the sign_url that the server stored.
        assertEquals(signed.s("sign_url"), page.url)
        assertEquals("88", signed.s("doctor_id"))
        assertEquals("11010519491231002X", signed.s("card_id"))
        // The front photo must be stored as type1 and the back as type2, byte for byte.
        assertTrue(front.contentEquals(upload(signed.s("type1"))))
        assertTrue(back.contentEquals(upload(signed.s("type2"))))
    }

    // ---------------------------------------------------------------- publishing

    @Test
    fun articleIsPublishedWithItsPictureLabelAndOriginalFlag() {
        ContentKit.login()
        val a = open(PublishArticleActivity::class.java)
        assertEquals("发布文章", a.title())
        // The article screen hides iv_add; the video screen shows it instead.
        assertEquals(View.GONE, a.findViewById<View>(R.id.iv_add).visibility)
        val labels = a.findViewById<ViewGroup>(R.id.layout_label)
        waitFor("labels shown") { labels.childCount == 3 }
        // Tapping a label must select it. The article then stores "2" as its labels value.
        labels.all(TextView::class.java).first { it.text.toString() == "儿科" }.apply { performClick(); assertTrue(isSelected) }
        // Toggles the original flag, which is stored as is_original "1".
        a.click(R.id.iv_original)
        a.type(R.id.et_title, "秋季养生小贴士")
        a.type(R.id.et_content, "多喝水，早睡早起。")
        val pictures = a.findViewById<PicturesPreviewer>(R.id.pic_layout)
        // The picture previewer's "+" cell starts the picture pick.
        pictures.all(TextView::class.java).first { it.text.toString() == "+" }.performClick()
        pickPicture(a, png(200, 120))
        assertEquals(1, pictures.paths.size)

        a.clickText("提交审核")
        waitFor("published") { toast() == "提交成功" && a.isFinishing }
        val article = server.rows("subjects").single { it.s("title") == "秋季养生小贴士" }
        assertEquals("1", article.s("type"))
        assertEquals(uid(), article.s("did"))
        assertEquals("多喝水，早睡早起。", article.s("content"))
        assertEquals("2", article.s("labels"))
        assertEquals("1", article.s("is_original"))
        // The upload is decoded back into an image. Matching width and height show that the stored
        // file is the picked picture.
        val picture = ImageIO.read(upload(article.s("pic")).inputStream())
        assertNotNull("the uploaded picture is an image", picture)
        assertEquals(200, picture.width)
        assertEquals(120, picture.height)
    }

    @Test
    fun videoIsPublishedWithTheFilePicked() {
        ContentKit.login()
        val a = open(PublishVideoActivity::class.java)
        assertEquals("发布视频", a.title())
        assertEquals(View.GONE, a.findViewById<View>(R.id.pic_layout).visibility)
        assertEquals(View.VISIBLE, a.findViewById<View>(R.id.iv_add).visibility)
        // Idles after each tap so the toast is in place before it is read.
        val submit = { a.clickText("提交审核"); idle() }
        submit()
        assertEquals("请输入文章标题！", toast())
        a.type(R.id.et_title, "颈椎保健操")
        submit()
        assertEquals("请输入描述！", toast())
        a.type(R.id.et_content, "每天十分钟，缓解颈椎疲劳。")
        submit()
        // This toast is in traditional characters, unlike the two before it.
        assertEquals("請上傳視頻！", toast())

        // the picker hands the file chosen in the system's document picker
        val documents = ComponentName("com.android.documentsui", "com.android.documentsui.picker.PickActivity")
        shadowOf(app.packageManager).addActivityIfNotPresent(documents)
        shadowOf(app.packageManager).addIntentFilterForActivity(documents, IntentFilter(Intent.ACTION_GET_CONTENT).apply {
            addCategory(Intent.CATEGORY_DEFAULT)
            addCategory(Intent.CATEGORY_OPENABLE)
            addDataType("video/*")
        })
        a.click(R.id.iv_add)
        // Takes the intent the app started for a result; it is answered below.
        val request = shadowOf(a).nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT, request.intent.action)
        assertEquals("video/*", request.intent.type)
        val clip = mp4()
        // nanoTime keeps the file name unique in the cache directory.
        val file = File(app.cacheDir, "clip_${System.nanoTime()}.mp4").apply { writeBytes(clip) }
        // Delivers the file Uri as a successful pick result.
        shadowOf(a).receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
        // Reads the private mPath field by reflection. The check is true once the pick has filled
        // it.
        val path = PublishVideoActivity::class.java.getDeclaredField("mPath").apply { isAccessible = true }
        waitFor("video picked") { (path.get(a) as String).isNotEmpty() }

        submit()
        waitFor("published") { toast() == "提交成功" && a.isFinishing }
        val video = server.rows("subjects").single { it.s("title") == "颈椎保健操" }
        assertEquals("2", video.s("type"))
        assertEquals(uid(), video.s("did"))
        // The original flag was not set, so it is stored as "0".
        assertEquals("0", video.s("is_original"))
        assertTrue(clip.contentEquals(upload(video.s("video_url"))))
    }

    // ---------------------------------------------------------------- the workbench

    @Test
    fun doctorsWorkbenchOpensFromTheDoctorsMeTab() {
        ContentKit.login()
        var tab: FragmentActivity = ContentKit.meTab()
        assertEquals(View.VISIBLE, tab.findViewById<View>(R.id.tv_consultant).visibility)
        // A plain member's tab shows the consultant entry and hides the workbench.
        assertEquals(View.GONE, tab.findViewById<View>(R.id.tv_workbench).visibility)

        // the back office makes the account a doctor
        server.update("users", "id", uid(), mapOf("member_type" to 2, "sign_status" to 1))
        // The tab is opened again so it reads the updated account.
        tab = ContentKit.meTab()
        assertEquals(View.VISIBLE, tab.findViewById<View>(R.id.tv_workbench).visibility)
        tab.findViewById<View>(R.id.tv_workbench).performClick()
        val work = next(tab, MyWorkActivity::class.java)
        assertEquals("工作台", work.title())
    }
}
