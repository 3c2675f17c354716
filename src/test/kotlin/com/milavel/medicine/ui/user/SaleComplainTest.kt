/*
 * Drives the after-sale screens under Robolectric. Each test first builds one finished refund
 * straight through the app's Retrofit service, then walks the real screens: the Me tab or
 * MySaleActivity, then the list, the detail and the complaint form. The after-sale number that
 * finishedRefund returns links the seeded row to what the list, the detail and the stored
 * complaint show. shownList and chooseReason hold the waits: a list is not read until its rows are
 * bound, and a reason is not picked until the loading dialog has gone. Results are checked on the
 * server's rows through mine, not only on screen.
 */
package com.milavel.medicine.ui.user

import android.app.Activity
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.milavel.base.basic.BaseRecyclerAdapter
import com.milavel.medicine.R
import com.milavel.medicine.main.tabs.MeTabFragment
import com.milavel.medicine.net.VRetrofit
import com.milavel.medicine.ui.ContentKit
import com.milavel.medicine.ui.ContentKit.clickMenuItem
import com.milavel.medicine.ui.ContentKit.clickText
import com.milavel.medicine.ui.ContentKit.form
import com.milavel.medicine.ui.ContentKit.mine
import com.milavel.medicine.ui.ContentKit.next
import com.milavel.medicine.ui.ContentKit.server
import com.milavel.medicine.ui.ContentKit.toast
import com.milavel.medicine.ui.ContentKit.type
import com.milavel.medicine.ui.ContentKit.waitFor
import com.milavel.medicine.ui.user.activity.ComplainSaleActivity
import com.milavel.medicine.ui.user.activity.MySaleActivity
import com.milavel.medicine.ui.user.activity.SaleDetailActivity
import com.milavel.medicine.ui.user.bean.MySale
import com.milavel.medicine.ui.user.fragment.SaleListFragment
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration
import org.junit.Rule

/** Track my after-sales and complain about a finished one. */
@RunWith(RobolectricTestRunner::class)
class SaleComplainTest {

    @get:Rule
    val fresh = ContentKit.Fresh(login = true)

    /** A refund of an order of goods 1, as the refund screen makes it (no photos), closed by the shop as done; its number. */
    private fun finishedRefund(): String {
        ContentKit.addAddress()
        ContentKit.addToCart("1", 2)
        // The service calls are suspend functions; runBlocking holds the test thread until each
        // answer is back, so the next step sees the stored row.
        val sn = runBlocking {
            // Orders the first cart row (type "1", with typeId set to its id); the orderSn in the
            // answer is what the refund below names.
            VRetrofit.service.commitOrder(form("type" to "1", "typeId" to mine("cart").first().get("id").asString)).data.orderSn
        }
        runBlocking { VRetrofit.service.commitBackmoney(form("reason" to "质量问题", "desc" to "破损", "orderSn" to sn)) }
        // single() fails at once unless exactly one after-sale exists for this user, so a stray
        // row shows up here and not as a wrong list later.
        val number = mine("sales").single().get("number").asString
        // what the shop does outside the app: it closes the after-sale
        server.update("sales", "number", number, mapOf("status" to "3", "refund_status" to "2"))
        return number
    }

    /** The list of the shown tab of "我的售后", once it has loaded. */
    private fun shownList(sales: FragmentActivity): RecyclerView {
        // A var, because the polling lambda assigns it afresh on each pass, and the value is read
        // after waitFor returns.
        var rv: RecyclerView? = null
        // Each poll looks up the resumed SaleListFragment again, since the tab on screen may
        // appear only after the activity starts. The poll succeeds only when the adapter has items
        // and the RecyclerView has laid out child views, because callers go on to getChildAt(0).
        waitFor("after-sales listed") {
            // Several SaleListFragment tabs can be attached at once; isResumed picks the one on
            // screen.
            val tab = sales.supportFragmentManager.fragments.filterIsInstance<SaleListFragment>().firstOrNull { it.isResumed }
            rv = tab?.view?.let { v -> ContentKit.views(v).filterIsInstance<RecyclerView>().firstOrNull() }
            // Advancing the paused main looper by 50 ms lets posted callbacks and layout run
            // between polls; without it the condition could not change.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            ((rv?.adapter as? BaseRecyclerAdapter<*>)?.count ?: 0) > 0 && rv!!.childCount > 0
        }
        // This line is reached only once the last poll saw rv non-null with bound rows.
        return rv!!
    }

    private fun chooseReason(complain: Activity, reason: String) {
        // A dialog still showing is taken as the reasons still loading, so the tap waits until no
        // dialog is showing.
        waitFor("reasons loaded") { ShadowDialog.getLatestDialog()?.isShowing != true }
        complain.findViewById<View>(R.id.tv_reason).performClick()
        clickMenuItem(reason)
        // Confirms that the chosen reason was written back into tv_reason, not just that a menu
        // item was clicked.
        assertEquals(reason, complain.findViewById<TextView>(R.id.tv_reason).text.toString())
    }

    /** Me "售后" lists the refund; its detail (the goods' attribute from the order) offers the complaint, which is kept on the after-sale. */
    @Test
    fun complainAboutAFinishedRefund() {
        val number = finishedRefund()
        // The returned host is the activity holding the Me tab; next follows the activity that the
        // click starts from it.
        val me = ContentKit.host(MeTabFragment())
        me.findViewById<View>(R.id.tv_after_sale).performClick()
        val sales = next(me, MySaleActivity::class.java)
        val list = shownList(sales)
        // The list holds exactly the one seeded after-sale, matched by number, so nothing else
        // leaked into this user's list.
        assertEquals(listOf(number), (list.adapter as BaseRecyclerAdapter<*>).items.map { (it as MySale).number })
        assertEquals("退款", list.getChildAt(0).findViewById<TextView>(R.id.tv_type).text.toString())

        list.getChildAt(0).performClick()
        val detail = next(sales, SaleDetailActivity::class.java)
        // The detail loads after it opens; waiting for the seeded number rules out reading empty
        // or stale fields.
        waitFor("detail shown") { detail.findViewById<TextView>(R.id.tv_number).text.toString() == number }
        assertEquals("质量问题", detail.findViewById<TextView>(R.id.tv_why).text.toString())
        assertEquals("10袋/盒", detail.findViewById<TextView>(R.id.tv_attr).text.toString())
        assertEquals(View.VISIBLE, detail.findViewById<View>(R.id.bt_complain).visibility)

        // The complaint is started from the detail's button here; the second test uses the list
        // row's own button.
        detail.findViewById<View>(R.id.bt_complain).performClick()
        val complain = next(detail, ComplainSaleActivity::class.java)
        chooseReason(complain, "处理太慢")
        complain.type(R.id.et_content_cd, "退款等了一周")
        complain.clickText("提交")
        // Submitting reaches the server after the click returns, so the stored row is polled for.
        waitFor("complaint stored") { mine("complaints").isNotEmpty() }
        val saved = mine("complaints").single()
        // The complaint must carry the after-sale number as objectNumber, together with the chosen
        // reason and the typed description.
        assertEquals(listOf("2", number, "处理太慢", "退款等了一周"), listOf("object", "objectNumber", "reason", "desc").map { saved.get(it).asString })
        // The complaint is also marked on the after-sale row itself.
        assertEquals("1", mine("sales").single().get("complaint").asString)
        // Checked last with a wait, because the toast follows the server's answer.
        waitFor("toast") { toast() == "投诉成功" }
    }

    /** Checks from the list row's own complaint button: a reason and a description are required. */
    @Test
    fun complaintNeedsAReasonAndADescription() {
        finishedRefund()
        // Opens the after-sales screen directly; setup() runs it through create, start and resume.
        val sales = Robolectric.buildActivity(MySaleActivity::class.java).setup().get()
        // Uses the row's own complaint button, skipping the detail screen.
        shownList(sales).getChildAt(0).findViewById<View>(R.id.bt_complain).performClick()
        val complain = next(sales, ComplainSaleActivity::class.java)
        // The toast is read at once with no wait, so the empty-form check runs on the click
        // itself; the reason is checked before the description.
        complain.clickText("提交")
        assertEquals("请选择投诉原因", toast())
        chooseReason(complain, "服务态度差")
        // With a reason chosen and no text, the description check is the one that fires.
        complain.clickText("提交")
        assertEquals("请详细描述", toast())
        // Neither rejected submit may store a complaint on the server.
        assertTrue(mine("complaints").isEmpty())
    }
}
