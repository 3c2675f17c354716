/*
 * Robolectric tests of two prompts: a prescription notice that leads to the prescription detail
 * and its order, and the consultation prompt that joins the queue. The rule is built with login =
 * true, and the prescription test then switches to the loginPast account. Each screen is built
 * from the intent the previous one started, so every step checks the started component before
 * building the next.
 */
package com.milavel.medicine.ui.user

import android.content.Intent
import android.view.View
import android.widget.TextView
import com.milavel.medicine.R
import com.milavel.medicine.ui.ContentKit
import com.milavel.medicine.ui.ContentKit.tap
import com.milavel.medicine.ui.ContentKit.shown
import com.milavel.medicine.ui.ContentKit.bookDoctor
import com.milavel.medicine.ui.ContentKit.server
import com.milavel.medicine.ui.ContentKit.waitFor
import com.milavel.medicine.ui.user.activity.Inquery
import com.milavel.medicine.ui.user.activity.InqueryWarnActivity
import com.milavel.medicine.ui.user.activity.PushRecipeActivity
import com.milavel.medicine.ui.user.activity.RecipeDetailActivity_
import com.milavel.medicine.ui.shop.activity.ConfirmOrderActivity
import com.milavel.medicine.ui.shop.bean.OrderConfirm
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The prescription detail, the new-prescription notice and the "consultation started" prompt. */
@RunWith(RobolectricTestRunner::class)
class MePromptTest {

    @get:Rule
    val fresh = ContentKit.Fresh(login = true)

    /** The account's prescription, waiting to be adopted, shows its total; adopting it orders the goods it names, then it offers paying, not adopting. */
    @Test
    fun noticeOpensThePrescriptionWhichShowsItsTotal() {
        // loginPast is the account prescription 1 was made for; an address is added before the
        // order is committed further down.
        ContentKit.loginPast()
        ContentKit.addAddress()
        val notice = Robolectric.buildActivity(PushRecipeActivity::class.java,
            Intent().putExtra("param", "1")).setup().get()
        // bt_see starts RecipeDetailActivity_, which is then built from that same intent.
        notice.findViewById<View>(R.id.bt_see).performClick()
        val next = shadowOf(notice).nextStartedActivity
        assertEquals(RecipeDetailActivity_::class.java.name, next.component?.className)
        val detail = Robolectric.buildActivity(RecipeDetailActivity_::class.java, next).setup().get()
        waitFor("total shown") { detail.findViewById<TextView>(R.id.tv_money).text.toString() == "¥22.50" }
        waitFor("doctor shown") { detail.findViewById<TextView>(R.id.tv_name).text.toString() == "王建国" }
        assertEquals("待采纳", detail.findViewById<TextView>(R.id.tv_state).text.toString())
        // bt_right adopts the prescription. It starts the order confirmation with an OrderConfirm
        // whose goodsInfo names the prescribed goods.
        detail.findViewById<View>(R.id.bt_right).performClick()
        var confirm: Intent? = null
        waitFor("order confirmed") { confirm = confirm ?: shadowOf(detail).nextStartedActivity; confirm != null }
        assertEquals(listOf("布洛芬缓释胶囊"), (confirm!!.getSerializableExtra("param") as OrderConfirm).goodsInfo.map { it.name })
        // Beside 一键采纳, 暂不采纳 leaves the prescription as it is.
        tap(detail.shown(R.id.bt_left), "暂不采纳")
        // Declining only finishes the detail screen.
        assertTrue(detail.isFinishing)
        val order = ContentKit.open(ConfirmOrderActivity::class.java, confirm!!)
        order.findViewById<View>(R.id.tv_commit).performClick()
        // peekNextStartedActivity leaves the intent queued; the check is only that committing the
        // order started another screen.
        waitFor("ordered") { shadowOf(order).peekNextStartedActivity() != null }
        // A fresh detail built from the same intent loads the state again, which must now wait for
        // payment, and bt_right must have turned into pay.
        val again = Robolectric.buildActivity(RecipeDetailActivity_::class.java, next).setup().get()
        waitFor("shown ordered") { again.findViewById<TextView>(R.id.tv_state).text.toString() == "待支付" }
        assertEquals("去支付", again.findViewById<TextView>(R.id.bt_right).text.toString())
    }

    @Test
    fun joiningFromThePromptQueuesTheConsultation() {
        // bookDoctor returns the new consultation's order code, which is passed to Inquery twice.
        val code = bookDoctor()
        val prompt = Robolectric.buildActivity(InqueryWarnActivity::class.java,
            Intent().putExtra("param", Inquery(code, code, "0", "王建国", ""))).setup().get()
        assertTrue(prompt.findViewById<TextView>(R.id.tv_name).text.contains("王建国"))
        prompt.findViewById<View>(R.id.bt_ok).performClick()
        waitFor("consultation queued") {
            // Joining sets the consultation's status to 6, the same status the view model's start
            // sets.
            server.rows("applies").first { it.get("order_code").asString == code }.get("status").asString == "6"
        }
        // The prompt finishes itself once it has joined.
        waitFor("prompt closed") { prompt.isFinishing }
    }
}
