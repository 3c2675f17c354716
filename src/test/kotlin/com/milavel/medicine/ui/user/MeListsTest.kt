/*
 * Robolectric tests of the Me area's list screens and the membership recharge flow, each checked
 * against the rows reachable through ContentKit.server. A test first sets the account state
 * (logged in, logged out, or the loginPast account) and often calls VRetrofit.service directly to
 * create server data. It then builds the screen, waits for its list or toast, and checks the first
 * item or the intent it started. ContentKit.Fresh is the rule wrapped around every test.
 */
package com.milavel.medicine.ui.user

import android.content.Intent
import android.os.Looper
import androidx.recyclerview.widget.RecyclerView
import com.milavel.medicine.R
import com.milavel.medicine.net.VRetrofit
import com.milavel.medicine.ui.ContentKit
import com.milavel.medicine.ui.ContentKit.list
import com.milavel.medicine.ui.ContentKit.server
import com.milavel.medicine.ui.ContentKit.toast
import com.milavel.medicine.ui.ContentKit.waitFor
import com.milavel.medicine.ui.user.activity.MyCollectActivity
import com.milavel.medicine.ui.user.activity.MyRechargeActivity
import com.milavel.medicine.ui.user.activity.MyRechargePayActivity
import com.milavel.medicine.ui.user.activity.MyRecipeActivity
import com.milavel.medicine.ui.user.activity.MyScanActivity
import com.milavel.medicine.ui.user.bean.CollectBean
import com.milavel.medicine.ui.user.bean.RecipeBean
import java.time.Duration
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Collections, browsing history, membership recharge, prescriptions, and the list login gate. */
@RunWith(RobolectricTestRunner::class)
class MeListsTest {

    @get:Rule
    val fresh = ContentKit.Fresh()

    @Test
    fun collectedArticleShowsInMyCollections() {
        ContentKit.login()
        // Subject 2 is collected through the service before the screen exists, so the list can
        // only get it from the server on its first load, not from a change made in the UI.
        runBlocking { VRetrofit.service.collect("2", "1") }
        val activity = Robolectric.buildActivity(MyCollectActivity::class.java).setup().get()
        waitFor("collections listed") { (list(activity)?.count ?: 0) > 0 }
        assertEquals("孩子发烧怎么办", (list(activity)!!.getItem(0) as CollectBean).swList.title)
    }

    @Test
    fun readArticleShowsInBrowsingHistory() {
        ContentKit.login()
        // Fetching subject 3's detail is what puts it into browsing history; no article screen is
        // ever opened.
        runBlocking { VRetrofit.service.getSubjectDetail("3") }
        val activity = Robolectric.buildActivity(MyScanActivity::class.java).setup().get()
        waitFor("history listed") { (list(activity)?.count ?: 0) > 0 }
        assertEquals("湿疹的日常护理", (list(activity)!!.getItem(0) as CollectBean).swList.title)
    }

    @Test
    fun loggedOutCollectionsAskForALogin() {
        ContentKit.logout()
        Robolectric.buildActivity(MyCollectActivity::class.java).setup().get()
        // With no account the gate shows up only as a toast, so nothing is asserted about the list
        // itself.
        waitFor("login asked") { toast() == "请登录" }
    }

    @Test
    fun rechargeOrderOpensThePayScreen() {
        ContentKit.login()
        val activity = Robolectric.buildActivity(MyRechargeActivity::class.java).setup().get()
        val prices = activity.findViewById<RecyclerView>(R.id.recyclerPrice)
        waitFor("prices listed") { (prices.adapter?.itemCount ?: 0) > 0 }
        // The adapter can hold items before the RecyclerView has made any child views, so the main
        // looper is idled 100 ms to lay rows out before the first one is clicked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        assertTrue(prices.childCount > 0)
        prices.getChildAt(0).performClick()
        waitFor("order stored") { server.rows("power_orders").isNotEmpty() }
        var next: Intent? = null
        // nextStartedActivity removes the intent it returns from Robolectric's queue, so the first
        // non-null one is kept in next instead of being fetched again on a later pass.
        waitFor("pay screen opened") { next = next ?: shadowOf(activity).nextStartedActivity; next != null }
        assertEquals(MyRechargePayActivity::class.java.name, next!!.component?.className)
        // The pay screen gets the order as a serializable OrderResult under "param"; its orderSn
        // must match the power_orders row just stored.
        val order = next!!.getSerializableExtra("param") as com.milavel.medicine.ui.shop.bean.OrderResult
        assertEquals(server.rows("power_orders")[0].get("order_sn").asString, order.orderSn)
        // The price of the chosen membership, and the business type the pay screen pays with
        assertEquals(server.rows("power_prices")[0].get("money").asString, order.money)
        assertEquals("11", order.businessType)
    }

    @Test
    fun prescriptionsAreListed() {
        // loginPast gives the account a prescription was made for; with the plain login the list
        // stays empty, as the view-model test shows.
        ContentKit.loginPast()
        val activity = Robolectric.buildActivity(MyRecipeActivity::class.java).setup().get()
        waitFor("prescriptions listed") { (list(activity)?.count ?: 0) > 0 }
        assertEquals("王建国", (list(activity)!!.getItem(0) as RecipeBean).doctor_name)
    }
}
