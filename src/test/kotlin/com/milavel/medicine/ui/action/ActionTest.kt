/*
 * Robolectric tests of the campaign list and the withdrawal flow, run against the data that
 * ContentKit.server holds. The withdrawal tests first set the signed-in user's money columns on
 * the server, then check either the screen's own refusals or the service's balance check. They
 * finish by reading the balance WithdrawActivity shows, so a stored change must reach the screen.
 */
package com.milavel.medicine.ui.action

import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.milavel.base.config.AccountHelper
import com.milavel.medicine.R
import com.milavel.medicine.net.VRetrofit
import com.milavel.medicine.ui.ContentKit
import com.milavel.medicine.ui.ContentKit.allViews
import com.milavel.medicine.ui.ContentKit.idle
import com.milavel.medicine.ui.ContentKit.toast
import com.milavel.medicine.ui.ContentKit.waitFor
import com.milavel.medicine.ui.action.activity.ActionMainActivity
import com.milavel.medicine.ui.action.activity.WithdrawActivity
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ActionTest {

    @get:Rule
    val fresh = ContentKit.Fresh()

    /** The campaigns are listed from the server; one that has not started cannot be opened. */
    @Test
    fun campaignsAreListed() {
        val a = Robolectric.buildActivity(ActionMainActivity::class.java).setup().get()
        val rv = a.allViews().filterIsInstance<RecyclerView>().first()
        // The wait covers both the adapter's count and its items list, so that a bound row exists
        // before the click.
        waitFor("campaigns listed") { rv.adapter!!.itemCount > 0 && (rv.adapter as com.milavel.base.basic.BaseRecyclerAdapter<*>).items.isNotEmpty() }
        // An unlaid RecyclerView has no view holders, and findViewHolderForAdapterPosition would
        // return null. Measuring and laying it out in a 1000x3000 box binds its first rows.
        rv.measure(0, 0); rv.layout(0, 0, 1000, 3000)
        rv.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        // The first listed campaign is expected to be one that has not started, so the click gives
        // the refusal toast and the campaign does not open.
        assertEquals("活动未开始，暂不能查看！", toast())
    }

    /** The withdrawal needs an amount within the balance, a name and the payee code. */
    @Test
    fun withdrawChecks() {
        ContentKit.login()
        // The stored "50.00" is expected on screen as "50.0", which is what the wait below polls
        // for.
        ContentKit.server.update("users", "id", AccountHelper.getUserId(), mapOf("use_money" to "50.00"))
        val a = Robolectric.buildActivity(WithdrawActivity::class.java, Intent().putExtra("param", "1")).setup().get()
        waitFor("balance shown") { a.findViewById<TextView>(R.id.tv_sum_02).text.toString() == "50.0" }
        // This count is taken before any attempt, so the last assertion proves that no refused
        // attempt created a withdrawal row.
        val before = ContentKit.server.rows("withdrawals").size
        val commit = a.findViewById<View>(R.id.bt_commit)
        // Each attempt sets both fields, clicks commit, runs the main looper and returns the
        // latest toast. The order of the screen's checks therefore decides which message each call
        // sees.
        fun tryWith(sum: String, name: String): String? {
            a.findViewById<EditText>(R.id.et_sum).setText(sum)
            a.findViewById<EditText>(R.id.et_name).setText(name)
            commit.performClick(); idle()
            return toast()
        }
        assertEquals("请输入提现金额", tryWith("", ""))
        // 50.01 is one cent over the 50.0 balance, and 0 is too small. Both get the amount message
        // before the name is checked.
        assertEquals("请输入合理的金额", tryWith("50.01", ""))
        assertEquals("请输入合理的金额", tryWith("0", ""))
        assertEquals("请输入您的姓名", tryWith("20", ""))
        assertEquals("请上传支付宝收款码", tryWith("20", "张三"))
        assertEquals(before, ContentKit.server.rows("withdrawals").size)
    }

    /** The server pays a withdrawal only within the account's stored balance, and takes it off. */
    @Test
    fun withdrawalComesOffTheBalance() {
        ContentKit.login()
        ContentKit.server.update("users", "id", AccountHelper.getUserId(), mapOf("use_money" to "50.00", "no_money" to "5.00"))
        fun withdraw(sum: String) = runBlocking {
            // Calling the service directly skips the screen's checks, so only the server's balance
            // rule decides the result.
            VRetrofit.service.commitWithdraw(ContentKit.form("id" to "2", "money" to sum, "name" to "张三", "pic" to "data:image/jpeg;base64,"))
        }
        assertEquals("可提现金额不足", withdraw("50.01").msg)
        assertEquals(200, withdraw("20").code)
        val a = Robolectric.buildActivity(WithdrawActivity::class.java, Intent().putExtra("param", "2")).setup().get()
        waitFor("balance shown") { a.findViewById<TextView>(R.id.tv_sum_02).text.toString() == "30.0" }
        // After 20 comes off 50, the expected 35.0 equals the remaining 30 plus the 5.00 stored in
        // no_money.
        assertEquals("35.0", a.findViewById<TextView>(R.id.tv_sum_01).text.toString())
    }
}
