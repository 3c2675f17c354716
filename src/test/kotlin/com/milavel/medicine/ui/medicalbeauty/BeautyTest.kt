/*
 * Exercises the beauty institution list and the path from a service item to its order and payment
 * under Robolectric, building each activity with Robolectric.buildActivity. openOrderPage() is the
 * shared setup for the order tests. It logs in, clears item 1's after_sales on the server, opens
 * the item and checks that no after-sales words show. It then builds the order page from the
 * intent the reserve button started. The order tests fill in or leave out the phone number and
 * read the server's beauty_orders rows to see whether an order was made.
 */
package com.milavel.medicine.ui.medicalbeauty

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.milavel.medicine.R
import com.milavel.medicine.ui.ContentKit
import com.milavel.medicine.ui.ContentKit.allViews
import com.milavel.medicine.ui.ContentKit.idle
import com.milavel.medicine.ui.ContentKit.server
import com.milavel.medicine.ui.ContentKit.texts
import com.milavel.medicine.ui.ContentKit.toast
import com.milavel.medicine.ui.ContentKit.waitFor
import com.milavel.medicine.ui.medicalbeauty.activity.InstitutionListActivity
import com.milavel.medicine.ui.medicalbeauty.activity.MBPayActivity
import com.milavel.medicine.ui.medicalbeauty.activity.ServiceShopDetailActivity
import com.milavel.medicine.ui.medicalbeauty.activity.ServiceShopOrderConfigActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class BeautyTest {

    /**
     * Built without login = true; openOrderPage() logs in by itself.
     */
    @get:Rule
    val fresh = ContentKit.Fresh()

    /** The institution list shows the server's beauty institutions. */
    @Test
    fun institutionsAreListed() {
        val a = Robolectric.buildActivity(InstitutionListActivity::class.java).setup().get()
        val rv = a.findViewById<RecyclerView>(R.id.recyclerView)
        // The list's empty view counts as an item until the institutions come: wait for them.
        waitFor("institutions listed") {
            // Measured and laid out inside the poll so that rows arriving later get views before
            // each check; without layout the RecyclerView has no child views to search.
            rv.measure(0, 0); rv.layout(0, 0, 1000, 3000)
            ContentKit.views(rv).any { it is android.widget.TextView && it.text == "美丽医疗美容门诊" }
        }
    }

    /** The after-sales words a screen shows. */
    private fun Activity.safeguards() = listOf(R.id.anyTime, R.id.expired).filter { findViewById<View>(it).isShown }

    /** The service's reserve button opens the order page with the service (logged in); a service without after-sales (none of its codes) shows neither word. */
    private fun openOrderPage(): Activity {
        ContentKit.login()
        // An empty after_sales means the item has none of the after-sales codes, so both screens
        // must hide anyTime and expired.
        server.update("beauty_items", "id", "1", mapOf("after_sales" to ""))
        val d = Robolectric.buildActivity(ServiceShopDetailActivity::class.java,
            Intent().putExtra("itemId", "1")).setup().get()
        waitFor("service loaded") { d.texts().contains("光子嫩肤") }
        assertEquals(emptyList<Int>(), d.safeguards())
        d.findViewById<android.view.View>(R.id.nowReserveTv).performClick()
        // The order page is built from the intent the reserve click started, so it receives
        // whatever extras the item page put in.
        val next = shadowOf(d).nextStartedActivity
        return Robolectric.buildActivity(ServiceShopOrderConfigActivity::class.java, next).setup().get().also {
            // The shop name arrives asynchronously; an empty name means the page is not filled
            // yet.
            waitFor("order page filled") { it.findViewById<TextView>(R.id.shopName).text.isNotEmpty() }
            assertEquals(emptyList<Int>(), it.safeguards())
        }
    }

    /** Ordering a service with a phone number stores the order at the amount its page shows, valid for the service's days, and goes on to pay it; Alipay gets the order's payment data. */
    @Test
    fun orderAService() {
        val a = openOrderPage()
        waitFor("amount shown") { a.findViewById<TextView>(R.id.orderPriceBtm).text.isNotEmpty() }
        // The displayed amount text is kept as is and compared with the stored pay_amount string,
        // so both must be formatted the same way.
        val shown = a.findViewById<TextView>(R.id.orderPriceBtm).text.toString()
        a.findViewById<EditText>(R.id.phoneEdt).setText("13912345678")
        a.findViewById<android.view.View>(R.id.nowPayTv).performClick()
        waitFor("order stored") { server.rows("beauty_orders").any { it.get("phone").asString == "13912345678" } }
        val order = server.rows("beauty_orders").first { it.get("phone").asString == "13912345678" }
        assertEquals(shown, order.get("pay_amount").asString)
        // Times are in seconds: 90 × 86400 = 7,776,000 between add_time and end_time, matching the
        // item's 90-day validity.
        assertEquals(90L * 86400, order.get("end_time").asLong - order.get("add_time").asLong)
        // The pay page starts only after the order is stored, so its start is polled with peek
        // before the intent is taken.
        waitFor("pay page opened") { shadowOf(a).peekNextStartedActivity()?.component?.className == MBPayActivity::class.java.name }
        val pay = Robolectric.buildActivity(MBPayActivity::class.java, shadowOf(a).nextStartedActivity).setup().get()
        pay.findViewById<android.view.View>(R.id.tv_ali).performClick()
        // Here the Alipay button is expected to end with the "支付已取消" toast, not with a paid order.
        waitFor("unpaid answer") { toast() == "支付已取消" }
    }

    /** An empty or malformed phone number is refused before any order is made. */
    @Test
    fun orderPhoneChecks() {
        val a = openOrderPage()
        // The order count is taken before submitting, so the end can show that neither refused
        // attempt added a row.
        val before = server.rows("beauty_orders").size
        a.findViewById<android.view.View>(R.id.nowPayTv).performClick()
        // idle() runs the posted work before the toast is read.
        idle()
        assertEquals("请输入您的手机号码", toast())
        // A number that is present but malformed gets a different message from an empty field.
        a.findViewById<EditText>(R.id.phoneEdt).setText("12345")
        a.findViewById<android.view.View>(R.id.nowPayTv).performClick()
        idle()
        assertEquals("请输入正确的手机号码", toast())
        assertEquals(before, server.rows("beauty_orders").size)
    }
}
