/*
 * Drives the offline registration flow through the app's screens under Robolectric and checks both
 * the UI and the rows the test server holds. The helpers chain the screens: gpDoctor opens a
 * doctor and reaches the registration page, reserve buys on it and returns the confirmation page,
 * and myOrders walks from the Me tab to the order list and keeps that list's host in listScreen.
 * The apply helper looks order rows up by code. Tests that need an existing order create it
 * straight through VRetrofit before opening any list. The PayTask test status is set through a
 * static call and is cleared after each test.
 */
package com.milavel.medicine.ui.greenpass

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.RatingBar
import android.widget.TextView
import androidx.test.platform.app.InstrumentationRegistry
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.alipay.sdk.app.PayTask
import com.google.android.material.tabs.TabLayout
import com.milavel.base.utils.StringUtils
import com.milavel.medicine.R
import com.milavel.medicine.net.VRetrofit
import com.milavel.medicine.ui.ContentKit
import com.milavel.medicine.ui.ContentKit.child
import com.milavel.medicine.ui.ContentKit.click
import com.milavel.medicine.ui.ContentKit.drawnRow
import com.milavel.medicine.ui.ContentKit.settle
import com.milavel.medicine.ui.ContentKit.shown
import com.milavel.medicine.ui.ContentKit.tap
import com.milavel.medicine.ui.ContentKit.clickInDialog
import com.milavel.medicine.ui.ContentKit.idle
import com.milavel.medicine.ui.ContentKit.next
import com.milavel.medicine.ui.ContentKit.open
import com.milavel.medicine.ui.ContentKit.row
import com.milavel.medicine.ui.ContentKit.server
import com.milavel.medicine.ui.ContentKit.text
import com.milavel.medicine.ui.ContentKit.toast
import com.milavel.medicine.ui.ContentKit.type
import com.milavel.medicine.ui.ContentKit.waitFor
import com.milavel.medicine.ui.account.activity.SmsLoginActivity
import com.milavel.medicine.ui.doctor.activity.DoctorDetailActivity
import com.milavel.medicine.ui.greenpass.activity.GPCommentDoctorActivity
import com.milavel.medicine.ui.greenpass.activity.GPDoctorDetailActivity
import com.milavel.medicine.ui.greenpass.activity.GPMyReserveOrderActivity
import com.milavel.medicine.ui.greenpass.activity.GPMyReserveOrderDetailActivity
import com.milavel.medicine.ui.greenpass.activity.GPPayActivity
import com.milavel.medicine.ui.greenpass.activity.ReserveEnsureInfoActivity
import com.milavel.medicine.ui.greenpass.dialog.PayResultDialog
import com.milavel.medicine.ui.greenpass.fragment.GPMyReserveOrderListFragment
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration
import org.junit.Rule
import com.milavel.medicine.ui.ContentKit.meTab

/** Offline registration, my registration orders and reviewing the doctor. */
@RunWith(RobolectricTestRunner::class)
class GreenpassOrderTest {

    /**
     * The rule comes from ContentKit and wraps every test here; tests that need an account call
     * ContentKit.login or loginPast themselves.
     */
    @get:Rule
    val fresh = ContentKit.Fresh()

    private val app = RuntimeEnvironment.getApplication()
    /**
     * Only myOrders sets this; tests then read it to inspect the intents that the list's rows
     * start. Because it is lateinit, reading it before myOrders has run throws.
     */
    private lateinit var listScreen: Activity

    /**
     * Clears the Alipay test status after each test, so a status that one test sets cannot decide
     * the next test's payment.
     */
    @After
    fun payUnset() = PayTask.setTestResultStatus(null)

    /** Destroys a screen that finished, as the system would. */
    private fun close(a: Activity) = InstrumentationRegistry.getInstrumentation().run {
        // Calls pause, stop and destroy in lifecycle order on a screen the test has already seen
        // finishing, so that screen's teardown code runs as it would on a device.
        callActivityOnPause(a)
        callActivityOnStop(a)
        callActivityOnDestroy(a)
    }

    /**
     * Returns the applies row whose order_code equals code. single throws when there is no such
     * row or more than one, so a missing or duplicated order fails the test here.
     */
    private fun apply(code: String) = server.rows("applies").single { it.get("order_code").asString == code }

    /** Doctor detail, offline booking tab, then the registration page the app opens. */
    private fun gpDoctor(): GPDoctorDetailActivity {
        // Opens doctor "1", passing its id as the param extra; the nick text is polled because the
        // detail loads asynchronously.
        val doctor = open(DoctorDetailActivity::class.java, Intent(app, DoctorDetailActivity::class.java).putExtra("param", "1"))
        waitFor("doctor shown") { doctor.text(R.id.tv_nick).isNotEmpty() }
        tap(doctor.shown(R.id.llReservation), "预约就诊")
        // The second tap picks the offline booking type; its label carries the same price that the
        // next page must show.
        tap(doctor.shown(R.id.tvSelectType), "预约就诊（￥50.00）")
        val gp = next(doctor, GPDoctorDetailActivity::class.java)
        // Waiting for the buy button's label confirms that the registration page has loaded the
        // offline price before anything taps it.
        waitFor("offline price") { gp.text(R.id.paymentNow) == "立即购买￥50.00" }
        return gp
    }

    /** Buys the registration: the confirmation page of the new order. */
    private fun reserve(gp: GPDoctorDetailActivity): ReserveEnsureInfoActivity {
        tap(gp.shown(R.id.paymentNow), "立即购买￥50.00")
        // The order is created by a request, so the test polls until the registration page has
        // started its next screen instead of reading that screen at once.
        waitFor("order made") { shadowOf(gp).peekNextStartedActivity() != null }
        val ensure = next(gp, ReserveEnsureInfoActivity::class.java)
        // The doctor line is filled only once the new order's details arrive, so a match confirms
        // that the confirmation page has loaded the order.
        waitFor("order shown") { ensure.text(R.id.doctorInfo) == "医生信息：王建国 市第一人民医院—心血管内科" }
        return ensure
    }

    /** The Me tab on its own (its main screen is not in the build). */
    /** Me tab "绿通订单", then the first tab's list of my registrations. */
    private fun myOrders(): RecyclerView {
        val me = meTab()
        // Tapping the orders entry on the Me tab starts the order list screen, which is kept as
        // the host in listScreen.
        me.findViewById<View>(R.id.tv_mygporder).performClick()
        val list = next(me, GPMyReserveOrderActivity::class.java)
        listScreen = list
        // The first GPMyReserveOrderListFragment is the first tab's page; first throws if the
        // pager has not yet added it.
        val page = list.supportFragmentManager.fragments.filterIsInstance<GPMyReserveOrderListFragment>().first()
        return page.requireView().findViewById(R.id.recyclerView)
    }

    /** Book the doctor offline, confirm the contact phone and try to pay (no WeChat app, Alipay unpaid, then paid). */
    @Test
    fun bookOfflineRegistrationAndPay() {
        ContentKit.login()
        val ensure = reserve(gpDoctor())
        assertEquals("¥50.00", ensure.text(R.id.servicePriceValue))
        // the appointment is the doctor's next offline slot with room, which it then holds
        val slot = server.rows("schedules").single { it.get("did").asString == "1" && it.get("source").asString == "2" }
        assertEquals("预约时间：${StringUtils.stampToDate3(slot.get("start_time").asLong)} — ${StringUtils.stampToDate3(slot.get("end_time").asLong)}",
            ensure.text(R.id.reserveDateTime))
        // A lock_num of 1 shows that making the order reserved one place in that slot.
        assertEquals(1, slot.get("lock_num").asInt)
        // The terms box is ticked first, because confirming without it is refused (see
        // registrationChecks).
        tap(ensure.shown(R.id.checkTv), "阅读并同意")
        ensure.type(R.id.contactPhoneEdt, "13977700100")
        ensure.type(R.id.remarkEdt, "上午方便")
        tap(ensure.shown(R.id.ensurePay), "确认支付")
        // Confirming saves the phone and remark with a request. Waiting for the pay page to start
        // means that request has finished before the row is read.
        waitFor("pay page") { shadowOf(ensure).peekNextStartedActivity() != null }
        val row = apply(ensure.orderCode)
        assertEquals("13977700100", row.get("phone").asString)
        assertEquals("上午方便", row.get("remark").asString)
        assertEquals("1", row.get("doctor_id").asString)
        val pay = next(ensure, GPPayActivity::class.java)
        // The confirmation page finishes itself once the pay page opens; close then destroys it,
        // and its orderCode is still read afterwards from the same object.
        assertTrue(ensure.isFinishing)
        close(ensure)

        tap(pay.shown(R.id.tv_wechat), "微信支付")
        // With no WeChat app installed, the WeChat button only shows a toast.
        waitFor("no WeChat app") { toast() == "请安装微信" }
        tap(pay.shown(R.id.tv_ali), "支付宝支付")
        // While the Alipay test status is still null, the payment comes back cancelled: no screen
        // starts and the order's status stays "1".
        waitFor("unpaid") { toast() == "支付已取消" }
        assertNull(shadowOf(pay).peekNextStartedActivity())
        assertEquals("1", apply(ensure.orderCode).get("status").asString)

        // Once this status is set, the same Alipay tap goes further: the pay page reopens the
        // registration page for doctor "1" and finishes itself.
        PayTask.setTestResultStatus("9000")
        tap(pay.shown(R.id.tv_ali), "支付宝支付")
        waitFor("paid") { shadowOf(pay).peekNextStartedActivity() != null }
        val after = shadowOf(pay).nextStartedActivity
        assertEquals(GPDoctorDetailActivity::class.java.name, after.component?.className)
        assertEquals("1", after.getStringExtra("param"))
        assertTrue(pay.isFinishing)
    }

    /** Buying needs a login; confirming needs the terms ticked and a valid phone; the unpaid order times out. */
    @Test
    fun registrationChecks() {
        // Without a login, buying shows a login toast and starts the SMS login screen instead of
        // creating an order.
        var gp = gpDoctor()
        tap(gp.shown(R.id.paymentNow), "立即购买￥50.00")
        assertEquals("请登录", toast())
        assertEquals(SmsLoginActivity::class.java.name, shadowOf(gp).nextStartedActivity.component?.className)

        ContentKit.login()
        // After logging in, the flow is opened again from the doctor page so that the order is
        // made under the account.
        gp = gpDoctor()
        val ensure = reserve(gp)
        // A valid phone on its own is refused until the terms are ticked, so the terms check runs
        // before the phone checks.
        ensure.type(R.id.contactPhoneEdt, "13977700101")
        tap(ensure.shown(R.id.ensurePay), "确认支付")
        assertEquals("请先阅读并同意《服务说明》", toast())
        tap(ensure.shown(R.id.checkTv), "阅读并同意")
        // With the terms ticked, an empty phone and then a seven-digit one are each refused, each
        // with its own toast.
        ensure.type(R.id.contactPhoneEdt, "")
        tap(ensure.shown(R.id.ensurePay), "确认支付")
        assertEquals("请输入您的联系电话", toast())
        ensure.type(R.id.contactPhoneEdt, "1397770")
        tap(ensure.shown(R.id.ensurePay), "确认支付")
        assertEquals("请输入正确的手机号码！", toast())
        // Once the queued work has run, no screen has started and the order row still has no
        // phone, so the refused confirmations sent nothing.
        idle()
        assertNull(shadowOf(ensure).peekNextStartedActivity())
        assertFalse(apply(ensure.orderCode).has("phone"))

        // Advancing the main looper's clock by five minutes lets the unpaid confirmation page's
        // timeout run: the page shows a toast and finishes.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMinutes(5))
        assertEquals("已超时，请重新预约~", toast())
        assertTrue(ensure.isFinishing)
    }

    /** The Me tab lists my registrations (login first); a row opens its detail, its pay button the pay page. */
    @Test
    fun myRegistrationOrders() {
        // Before login, the Me tab's orders entry shows a login toast and starts SMS login.
        val me = meTab()
        me.findViewById<View>(R.id.tv_mygporder).performClick()
        assertEquals("请登录", toast())
        assertEquals(SmsLoginActivity::class.java.name, shadowOf(me).nextStartedActivity.component?.className)

        ContentKit.login()
        // The order is made straight through the service, so the list holds exactly one unpaid
        // registration; the later screens must carry its code.
        val code = runBlocking { VRetrofit.service.applyDoctorOffline("1") }.data.orderCode
        val rv = myOrders()
        val row = rv.row("王建国")
        assertEquals("¥50.00", (row.child(R.id.money) as TextView).text.toString())
        // The row's pay button starts the pay page from the list's host, with PayParams carrying
        // this order's code.
        row.child(R.id.pay).performClick()
        val host = listScreen
        val payIntent = shadowOf(host).nextStartedActivity
        assertEquals(GPPayActivity::class.java.name, payIntent.component?.className)
        assertEquals(code, (payIntent.getSerializableExtra("param") as GPPayActivity.PayParams).code)
        // nextStartedActivity above took the pay intent off the host's list of started screens,
        // which leaves the detail that this tap starts.
        rv.row("王建国").performClick()
        val detail = next(host, GPMyReserveOrderDetailActivity::class.java)
        waitFor("detail") { detail.text(R.id.reserveNumber) == code }
        // the status tabs: 待付款 shows its own list, with the unpaid registration
        val tabs = host.findViewById<TabLayout>(R.id.tab_nav)
        // These are the six status tabs in order; index 1 is 待付款.
        assertEquals(listOf("全部", "待付款", "待使用", "待评价", "已完成", "已取消"), (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text.toString() })
        tap(tabs.getTabAt(1)!!.view, "待付款")
        // settle is called on the pager after the tap and before the shown list is read.
        host.findViewById<ViewPager>(R.id.viewPager).settle()
        val unpaid = host.shown(R.id.recyclerView) as RecyclerView
        // The shown list is a different object from the first tab's, so the tab has its own page,
        // and that page still holds the unpaid order.
        assertTrue(unpaid !== rv)
        unpaid.drawnRow("王建国")
    }

    /** The 待付款 tab that the system recreates, as on a rotation, still lists the unpaid registrations alone. */
    @Test
    fun recreatedTabKeepsItsStatus() {
        ContentKit.login()
        // Two orders are made and the second is set to status "5", the status a cancelled order
        // gets (see registrationOrderDetail), so the 待付款 tab must hold one row.
        runBlocking { VRetrofit.service.applyDoctorOffline("1") }
        val cancelled = runBlocking { VRetrofit.service.applyDoctorOffline("1") }.data.orderCode
        server.update("applies", "order_code", cancelled, mapOf("status" to "5"))
        val c = Robolectric.buildActivity(GPMyReserveOrderActivity::class.java).setup()
        tap(c.get().findViewById<TabLayout>(R.id.tab_nav).getTabAt(1)!!.view, "待付款")
        c.get().findViewById<ViewPager>(R.id.viewPager).settle()
        // recreate destroys the screen and builds a new one from its saved state. A count of 1
        // shows that the rebuilt tab still filters by status rather than listing both orders.
        c.recreate()
        val rv = c.get().shown(R.id.recyclerView) as RecyclerView
        rv.drawnRow("王建国")
        assertEquals(1, rv.adapter!!.itemCount)
    }

    /** An unpaid registration's detail; paying from it shows the result; cancelling it, then deleting it. */
    @Test
    fun registrationOrderDetail() {
        ContentKit.login()
        val code = runBlocking { VRetrofit.service.applyDoctorOffline("1") }.data.orderCode
        val rv = myOrders()
        rv.row("王建国").performClick()
        val detail = next(listScreen, GPMyReserveOrderDetailActivity::class.java)
        waitFor("detail") { detail.text(R.id.reserveNumber) == code }
        assertEquals("待付款", detail.text(R.id.orderStateTv))
        assertEquals("¥50.00", detail.text(R.id.reservePrice))

        detail.click(R.id.payNow)
        val pay = next(detail, GPPayActivity::class.java)
        // The test status is set after the pay page opens but before the Alipay tap that reads it.
        PayTask.setTestResultStatus("9000")
        pay.click(R.id.tv_ali)
        // After this payment the pay page shows a PayResultDialog; the last such dialog shown is
        // the one checked.
        waitFor("pay result") { ShadowDialog.getShownDialogs().any { it is PayResultDialog && it.isShowing } }
        val result = ShadowDialog.getShownDialogs().last { it is PayResultDialog }
        // The expected text starts with an ideographic space, and the assertion compares it
        // exactly.
        assertEquals("　支付成功！", result.findViewById<TextView>(R.id.resultTv)!!.text.toString())
        // Cancelling the dialog and running the queued work returns control to the detail screen
        // before its buttons are used.
        result.cancel()
        idle()

        // Cancelling asks for confirmation. Afterwards the server row has status "5", the screen
        // shows the cancelled state and the delete button appears.
        detail.click(R.id.cancelReserve)
        clickInDialog("确定")
        waitFor("cancelled") { toast() == "取消成功！" }
        assertEquals("5", apply(code).get("status").asString)
        waitFor("shown cancelled") { detail.text(R.id.orderStateTv) == "已取消" }
        assertEquals(View.VISIBLE, detail.findViewById<View>(R.id.deleteOrder).visibility)

        // Deleting also asks for confirmation. The row then leaves the applies table and the
        // detail screen finishes.
        detail.click(R.id.deleteOrder)
        clickInDialog("删除")
        waitFor("deleted") { toast() == "删除成功!" }
        assertTrue(server.rows("applies").none { it.get("order_code").asString == code })
        assertTrue(detail.isFinishing)
    }

    /** A visited registration's review button; all three ratings are needed, then the review is kept. */
    @Test
    fun reviewRegistrationDoctor() {
        // loginPast signs in an account whose orders include the one whose code is used below, and
        // the list's row for it offers a review.
        ContentKit.loginPast()
        val rv = myOrders()
        rv.row("王建国").child(R.id.comment).performClick()
        val c = next(listScreen, GPCommentDoctorActivity::class.java)
        waitFor("doctor shown") { c.text(R.id.doctorName) == "王建国" }

        // Publishing is refused until every rating is set. The ratings are checked in the order
        // profession, communication, service, each with its own toast.
        c.click(R.id.releaseBtn)
        assertEquals("请评价医生专业知识", toast())
        c.findViewById<RatingBar>(R.id.ratingBarProfession).rating = 5f
        c.click(R.id.releaseBtn)
        assertEquals("请评价医生沟通能力", toast())
        c.findViewById<RatingBar>(R.id.ratingBarCommunication).rating = 4f
        c.click(R.id.releaseBtn)
        assertEquals("请评价医生服务态度", toast())
        c.findViewById<RatingBar>(R.id.ratingBarService).rating = 3f
        c.type(R.id.commentEdt, "讲解细致")
        c.click(R.id.releaseBtn)
        waitFor("published") { toast() == "发布成功！" }
        val review = server.rows("doctor_comments").single { it.get("orderCode")?.asString == "GP2025100100001" }
        assertEquals("讲解细致", review.get("content").asString)
        // Ratings of 5, 4 and 3 are stored as 10, 8 and 6, so each rating is sent doubled.
        assertEquals(listOf("10", "8", "6"), listOf("specVal", "commVal", "serVal").map { review.get(it).asString })
        assertEquals("1", review.get("doctor_id").asString)
        // Publishing also marks the order's applies row as reviewed, with is_comment "1".
        assertEquals("1", apply("GP2025100100001").get("is_comment").asString)
    }
}
