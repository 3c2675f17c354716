/*
 * Drives the beauty clinic's screens under Robolectric and checks both what the views show and the
 * server rows each action leaves. Every path starts from the clinic page opened with id "1", and
 * each started intent is followed into the next activity. The helpers build on each other:
 * clinic() feeds fromClinic(), myOrders() and orderDetail(), so each test opens only the screens
 * it needs from a fresh clinic page. Order tests log in first. One account makes its own order
 * through the API. loginPast() gives an account whose orders MB2025100100001 and MB2025100100002
 * the refund and review tests rely on.
 */
package com.milavel.medicine.ui.medicalbeauty

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.RatingBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.milavel.medicine.R
import com.milavel.medicine.net.VRetrofit
import com.milavel.medicine.ui.ContentKit
import com.milavel.medicine.ui.ContentKit.drawnRow
import com.milavel.medicine.ui.ContentKit.tap
import com.milavel.medicine.ui.ContentKit.child
import com.milavel.medicine.ui.ContentKit.click
import com.milavel.medicine.ui.ContentKit.clickMenuItem
import com.milavel.medicine.ui.ContentKit.idle
import com.milavel.medicine.ui.ContentKit.laidOut
import com.milavel.medicine.ui.ContentKit.next
import com.milavel.medicine.ui.ContentKit.open
import com.milavel.medicine.ui.ContentKit.row
import com.milavel.medicine.ui.ContentKit.server
import com.milavel.medicine.ui.ContentKit.shown
import com.milavel.medicine.ui.ContentKit.text
import com.milavel.medicine.ui.ContentKit.toast
import com.milavel.medicine.ui.ContentKit.type
import com.milavel.medicine.ui.ContentKit.views
import com.milavel.medicine.ui.ContentKit.waitFor
import com.milavel.medicine.ui.account.activity.SmsLoginActivity
import com.milavel.medicine.ui.medicalbeauty.activity.BeautyDoctorDetailActivity
import com.milavel.medicine.ui.medicalbeauty.activity.BeautyDoctorListActivity
import com.milavel.medicine.ui.medicalbeauty.activity.BeautyOrderCommentActivity
import com.milavel.medicine.ui.medicalbeauty.activity.BeautyOrderDetailActivity
import com.milavel.medicine.ui.medicalbeauty.activity.BeautyOrderListActivity
import com.milavel.medicine.ui.medicalbeauty.activity.BeautyOrderRefundActivity
import com.milavel.medicine.ui.medicalbeauty.activity.CaseStudyDetailActivity
import com.milavel.medicine.ui.medicalbeauty.activity.CaseStudyListActivity
import com.milavel.medicine.ui.medicalbeauty.activity.InstitutionDetailActivity
import com.milavel.medicine.ui.medicalbeauty.activity.MBCommentDetailActivity
import com.milavel.medicine.ui.medicalbeauty.activity.MBCommentListActivity
import com.milavel.medicine.ui.medicalbeauty.activity.ServiceShopDetailActivity
import com.milavel.medicine.ui.medicalbeauty.activity.ServiceShopListActivity
import com.milavel.medicine.ui.medicalbeauty.fragment.BeautyOrderListFragment
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.junit.Rule

/** The beauty clinic's doctors, items, cases and reviews and my beauty orders. */
@RunWith(RobolectricTestRunner::class)
class BeautyOrderTest {

    /**
     * Built without login = true, unlike the rule in the records and group tests, so a test starts
     * logged out unless it calls ContentKit.login() or loginPast(); myBeautyOrdersNeedLogin
     * depends on that.
     */
    @get:Rule
    val fresh = ContentKit.Fresh()

    private val app = RuntimeEnvironment.getApplication()

    /**
     * Finds the one server row with this order number; single() fails the test if the number is
     * missing or stored twice.
     */
    private fun order(num: String) = server.rows("beauty_orders").single { it.get("order_num").asString == num }

    /** The clinic's page, as the clinic list opens it. */
    private fun clinic(): InstitutionDetailActivity {
        // The clinic id goes in as the string extra "param"; the page fills asynchronously, so the
        // name is polled rather than asserted once.
        val a = open(InstitutionDetailActivity::class.java, Intent(app, InstitutionDetailActivity::class.java).putExtra("param", "1"))
        waitFor("clinic shown") { a.text(R.id.hospitalName) == "美丽医疗美容门诊" }
        return a
    }

    /** The clinic's list behind its link [more], then the page its row showing [text] opens. */
    private fun <T : Activity> fromClinic(more: Int, listCls: Class<out Activity>, text: String, cls: Class<T>): T {
        val c = clinic()
        c.click(more)
        val list = next(c, listCls)
        // row(text) picks the list row showing that text, and the page that click starts is read
        // back as cls.
        list.findViewById<RecyclerView>(R.id.recyclerView).row(text).performClick()
        return next(list, cls)
    }

    /** The clinic's "我的订单": the first tab (all orders). */
    private fun myOrders(): Pair<BeautyOrderListActivity, RecyclerView> {
        val c = clinic()
        c.click(R.id.titleRight)
        val list = next(c, BeautyOrderListActivity::class.java)
        // The list activity hosts the tab fragments; first() takes the earliest one, the
        // all-orders tab, and its RecyclerView is returned with the activity so callers can both
        // click rows and follow started activities.
        val page = list.supportFragmentManager.fragments.filterIsInstance<BeautyOrderListFragment>().first()
        return list to page.requireView().findViewById(R.id.recyclerView)
    }

    /** A row of my orders opens the order's detail. */
    private fun orderDetail(num: String): BeautyOrderDetailActivity {
        val (list, rv) = myOrders()
        // Rows are matched by their order-number label, so the prefix "订单编号：" must match the
        // list's wording exactly.
        rv.row("订单编号：$num").performClick()
        val d = next(list, BeautyOrderDetailActivity::class.java)
        waitFor("order shown") { d.text(R.id.orderSn) == num }
        return d
    }

    /** The clinic's doctors; a doctor's page with the items they do; calling the clinic needs the phone permission. */
    @Test
    fun beautyDoctors() {
        val c = clinic()
        c.click(R.id.doctorMoreTv)
        val list = next(c, BeautyDoctorListActivity::class.java)
        val rv = list.findViewById<RecyclerView>(R.id.recyclerView)
        // The years of practice are read from the list row itself, before the doctor page is
        // opened.
        assertEquals("从业8年", (rv.row("周医生").child(R.id.doctorWorkAge) as TextView).text.toString())
        rv.row("周医生").performClick()
        val d = next(list, BeautyDoctorDetailActivity::class.java)
        waitFor("doctor shown") { d.text(R.id.doctorName) == "周医生" }
        assertEquals("资质编号：P0001", d.text(R.id.qualificationNumber))
        assertEquals("美丽医疗美容门诊", d.text(R.id.hospName))
        d.findViewById<RecyclerView>(R.id.shopRecyclerView).row("光子嫩肤").performClick()
        // The item page is not driven here; only its class and the "itemId" extra "1" the shop row
        // passes are checked.
        val item = shadowOf(d).nextStartedActivity
        assertEquals(ServiceShopDetailActivity::class.java.name, item.component?.className)
        assertEquals("1", item.getStringExtra("itemId"))

        // Without CALL_PHONE granted, the call icon shows a dialog explaining the permission and
        // starts nothing, as the assertNull below checks.
        tap(d.shown(R.id.callPhoneIv), "拨打电话")
        assertTrue(views(ShadowDialog.getLatestDialog().window!!.decorView).any { it is TextView && it.text?.toString() == "用于联系门店拨打电话" })
        assertNull(shadowOf(d).peekNextStartedActivity())
        ShadowDialog.getLatestDialog().dismiss()
        // After dismissing the dialog and granting the permission, the same click starts a dial
        // intent straight away.
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE)
        d.click(R.id.callPhoneIv)
        val call = shadowOf(d).nextStartedActivity
        assertEquals(Intent.ACTION_DIAL, call.action)
        assertEquals("tel:01000000010", call.dataString)
    }

    /** The clinic's service items; an item's page and its doctor strip (DoctorHListView). */
    @Test
    fun serviceItems() {
        val d = fromClinic(R.id.shopMoreTv, ServiceShopListActivity::class.java, "光子嫩肤", ServiceShopDetailActivity::class.java)
        waitFor("item shown") { d.text(R.id.shopName) == "光子嫩肤" }
        assertEquals("¥1280.00", d.text(R.id.originPrice))
        assertEquals("购买之日起90天内有效", d.text(R.id.validPeriod))
        // laidOut() is needed before getChildAt(0): the horizontal doctor strip has no child views
        // until it is laid out, and its first child is 周医生.
        val strip = d.findViewById<RecyclerView>(R.id.doctorHListRv).laidOut()
        strip.getChildAt(0).performClick()
        val doctor = next(d, BeautyDoctorDetailActivity::class.java)
        waitFor("doctor shown") { doctor.text(R.id.doctorName) == "周医生" }
    }

    /** The clinic's case studies and one case's page. */
    @Test
    fun caseStudies() {
        // The row is matched by the case's full title, including the "[项目] " prefix the list
        // shows.
        val d = fromClinic(R.id.caseStudyMore, CaseStudyListActivity::class.java, "[项目] 三次治疗后肤色明显改善", CaseStudyDetailActivity::class.java)
        waitFor("case shown") { d.text(R.id.caseTitle) == "[项目] 三次治疗后肤色明显改善" }
        assertEquals("周医生", d.text(R.id.doctorName))
        assertEquals("光子嫩肤", d.text(R.id.shopName))
    }

    /** The clinic's reviews and one review's page. */
    @Test
    fun readReviews() {
        // The review page is checked right after it opens, with no loading wait.
        val d = fromClinic(R.id.commentMore, MBCommentListActivity::class.java, "环境干净，医生很专业。", MBCommentDetailActivity::class.java)
        assertEquals("环境干净，医生很专业。", d.text(R.id.commentContent))
        assertEquals("用户0001", d.text(R.id.nickName))
    }

    /** My orders list an unpaid order; its detail; cancelling it from the list, then deleting it. */
    @Test
    fun myBeautyOrders() {
        ContentKit.login()
        // The order is made directly through the API, not the order screen, so this test starts
        // from a fresh unpaid order; its order_num is the key for its list row, detail and server
        // row.
        val num = runBlocking { VRetrofit.service.beautyApiSureOrder("1", "13977700200", "100.00", "0", "1") }.data.order_num
        val (list, rv) = myOrders()
        val row = rv.row("订单编号：$num")
        assertEquals("待付款", (row.child(R.id.orderState) as TextView).text.toString())
        row.performClick()
        val d = next(list, BeautyOrderDetailActivity::class.java)
        waitFor("order shown") { d.text(R.id.orderSn) == num }
        assertEquals("光子嫩肤", d.text(R.id.shopName))
        // An unpaid order's detail offers continuePay.
        assertEquals(View.VISIBLE, d.findViewById<View>(R.id.continuePay).visibility)

        // Cancelling happens on the order list still alive beneath the detail page, through the rv
        // captured above.
        tap(rv.drawnRow("订单编号：$num").child(R.id.cancelOrder), "取消订单")
        waitFor("cancelled") { toast() == "取消成功！" }
        // The row is looked up again on each poll rather than reusing row, since the list redraws
        // after the cancel and the state must come from the current row.
        waitFor("shown cancelled") { (rv.row("订单编号：$num").child(R.id.orderState) as TextView).text.toString() == "已取消" }
        waitFor("delete offered") { rv.row("订单编号：$num").child(R.id.delete).visibility == View.VISIBLE }
        rv.row("订单编号：$num").child(R.id.delete).performClick()
        waitFor("deleted") { toast() == "删除成功！" }
        // Deleting removes the order from the server, not only from the list.
        assertTrue(server.rows("beauty_orders").none { it.get("order_num").asString == num })
    }

    /** My orders need a login. */
    @Test
    fun myBeautyOrdersNeedLogin() {
        val (list, _) = myOrders()
        waitFor("login asked") { toast() == "请登录" }
        // After the toast, the order list itself starts SmsLoginActivity.
        assertEquals(SmsLoginActivity::class.java.name, shadowOf(list).nextStartedActivity.component?.className)
    }

    /** A paid order's refund needs a reason and a description, then is requested for the whole amount. */
    @Test
    fun refundBeautyOrder() {
        ContentKit.loginPast()
        val d = orderDetail("MB2025100100001")
        // MB2025100100001 is a paid order of the past account, so its detail offers requestRefund.
        assertEquals(View.VISIBLE, d.findViewById<View>(R.id.requestRefund).visibility)
        d.click(R.id.requestRefund)
        val r = next(d, BeautyOrderRefundActivity::class.java)
        // The refund amount cannot be edited and is the order's full ¥100.00, as the tip states.
        assertEquals("不可修改，最多¥100.00", r.text(R.id.refundPriceTip))

        // The checks run in order: a missing reason is refused first, then a missing description.
        // Each refusal's toast is read right after the click, with no waiting.
        r.click(R.id.commitBtn)
        assertEquals("请选择申请退款原因~", toast())
        r.click(R.id.selectQuest)
        // idle() lets the reason menu appear before one of its entries is clicked by title.
        idle()
        clickMenuItem("计划有变，没时间消费")
        assertEquals("计划有变，没时间消费", r.text(R.id.selectQuest))
        r.click(R.id.commitBtn)
        assertEquals("请补充描述，有助于更好的为您服务~", toast())
        r.type(R.id.refundContentEdt, "临时出差")
        r.click(R.id.commitBtn)
        waitFor("refund asked") { toast() == "申请成功~" }
        val o = order("MB2025100100001")
        assertEquals("1", o.get("refund").asString)
        // The stored reason is the chosen reason followed directly by the description, with no
        // separator: "计划有变，没时间消费" + "临时出差".
        assertEquals("计划有变，没时间消费临时出差", o.get("refund_reason").asString)
        // refund is the flag "1", and refund_money equals the whole order amount.
        assertEquals("100.00", o.get("refund_money").asString)
    }

    /** A used order's review needs all three ratings, then is kept for the clinic. */
    @Test
    fun reviewBeautyOrder() {
        ContentKit.loginPast()
        val d = orderDetail("MB2025100100002")
        // MB2025100100002 is a used order, so its detail offers goComment.
        assertEquals(View.VISIBLE, d.findViewById<View>(R.id.goComment).visibility)
        d.click(R.id.goComment)
        val c = next(d, BeautyOrderCommentActivity::class.java)
        assertEquals("订单金额 ¥100.00", c.text(R.id.orderPrice))

        // Missing ratings are reported one at a time: service attitude, then medical environment,
        // then physician technology.
        c.click(R.id.releaseBtn)
        assertEquals("请评价服务态度", toast())
        c.findViewById<RatingBar>(R.id.ratingBarServiceAttitude).rating = 5f
        c.click(R.id.releaseBtn)
        assertEquals("请评价医疗环境", toast())
        c.findViewById<RatingBar>(R.id.ratingBarMedicalEnvironment).rating = 4f
        c.click(R.id.releaseBtn)
        assertEquals("请评价医师技术", toast())
        c.findViewById<RatingBar>(R.id.ratingBarPhysicianTechnology).rating = 3f
        c.type(R.id.commentEdt, "效果很好")
        c.click(R.id.releaseBtn)
        waitFor("reviewed") { toast() == "评价成功！" }
        val review = server.rows("beauty_comments").single { it.get("order_num")?.asString == "MB2025100100002" }
        assertEquals("效果很好", review.get("content").asString)
        // Scores are stored at twice the star rating: 5, 4 and 3 stars become "10", "8" and "6"
        // under ser_sorce, env_sorce and doc_sorce.
        assertEquals(listOf("10", "8", "6"), listOf("ser_sorce", "env_sorce", "doc_sorce").map { review.get(it).asString })
        // hospital_id "1" ties the review to the clinic that clinic() opens.
        assertEquals("1", review.get("hospital_id").asString)
        // A newly opened detail of the same order no longer offers a review once one exists.
        assertEquals(View.GONE, orderDetail("MB2025100100002").findViewById<View>(R.id.goComment).visibility)
    }
}
