/*
 * Drives the cart and order-confirmation screens under Robolectric, checking the screens' text,
 * the intents they start and the caller's server rows read back with mine. Each test seeds its
 * data first, through ContentKit helpers such as addToCart and addAddress or straight through
 * VRetrofit, and then builds an activity and clicks through it. confirmOfCart asks the server for
 * the same confirmation the cart screen would ask for, so tests can open ConfirmOrderActivity
 * directly without passing through the cart.
 */
package com.milavel.medicine.ui.shop

import android.app.Application
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.milavel.medicine.R
import com.milavel.medicine.net.VRetrofit
import com.milavel.medicine.ui.ContentKit
import com.milavel.medicine.ui.ContentKit.addAddress
import com.milavel.medicine.ui.ContentKit.addToCart
import com.milavel.medicine.ui.ContentKit.drawnRow
import com.milavel.medicine.ui.ContentKit.find
import com.milavel.medicine.ui.ContentKit.form
import com.milavel.medicine.ui.ContentKit.mine
import com.milavel.medicine.ui.ContentKit.next
import com.milavel.medicine.ui.ContentKit.shown
import com.milavel.medicine.ui.ContentKit.started
import com.milavel.medicine.ui.ContentKit.tap
import com.milavel.medicine.ui.ContentKit.text
import com.milavel.medicine.ui.ContentKit.toast
import com.milavel.medicine.ui.ContentKit.waitFor
import com.milavel.medicine.ui.address.activity.AddressActivity
import com.milavel.medicine.ui.cart.activity.CartMainActivity
import com.milavel.medicine.ui.shop.activity.ConfirmOrderActivity
import com.milavel.medicine.ui.shop.activity.PayActivity
import com.milavel.medicine.ui.shop.activity.PayParams
import com.milavel.medicine.ui.shop.bean.OrderConfirm
import kotlinx.coroutines.runBlocking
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
class OrderTest {

    /**
     * Built with login = true, so every test here already runs as a signed-in user and can add
     * cart lines and addresses at once.
     */
    @get:Rule
    val fresh = ContentKit.Fresh(login = true)

    private val app: Application = RuntimeEnvironment.getApplication()

    /**
     * Depth-first search that returns the first RecyclerView under v, v itself included. It
     * returns null when there is none, which the waitFor conditions turn into a count of 0 so that
     * they keep polling.
     */
    private fun recycler(v: View): RecyclerView? = when (v) {
        is RecyclerView -> v
        is ViewGroup -> (0 until v.childCount).asSequence().mapNotNull { recycler(v.getChildAt(it)) }.firstOrNull()
        else -> null
    }

    /** What the server would make of the caller's cart lines, as the cart screen asks for it. */
    private fun confirmOfCart(): OrderConfirm {
        // The ids of the caller's cart rows are joined with "|" into typeId, so rows 5 and 7 would
        // give "5|7".
        val ids = mine("cart").joinToString("|") { it.get("id").asString }
        // The service call suspends, so it is run to completion here; the returned data gets the
        // same type "1" that was sent before it is handed to a screen.
        return runBlocking {
            VRetrofit.service.confirmOrder(form("typeId" to ids, "type" to "1"))
        }.data.apply { type = "1" }
    }

    /** The cart that the system recreates, as on a rotation, still lists its lines. */
    @Test
    fun recreatedCartStillListsItsLines() {
        addToCart("1", 1)
        val c = Robolectric.buildActivity(CartMainActivity::class.java).setup()
        // recreate destroys and rebuilds the activity, and c.get() then returns the rebuilt
        // instance, so the lookup below reads the new view tree.
        c.recreate()
        val list = c.get().findViewById<View>(com.milavel.base.R.id.fragment_container)
        waitFor("cart line shown") { recycler(list)?.adapter?.itemCount ?: 0 >= 1 }
    }

    @Test
    fun settleTheWholeCart() {
        addToCart("1", 2)
        addToCart("4", 1)
        val a = Robolectric.buildActivity(CartMainActivity::class.java).setup().get()
        val list = a.findViewById<View>(com.milavel.base.R.id.fragment_container)
        waitFor("cart lines shown") { recycler(list)?.adapter?.itemCount ?: 0 >= 2 }
        // Nothing is ticked yet, so settling is answered with the toast checked next.
        a.findViewById<View>(R.id.tv_settle).performClick()
        assertEquals("请选择您要结算的商品!", toast())
        // cb_all ticks every line, so the second settle carries both goods.
        a.findViewById<View>(R.id.cb_all).performClick()
        a.findViewById<View>(R.id.tv_settle).performClick()
        var next: Intent? = null
        // nextStartedActivity removes the intent it returns, so the first non-null one is kept
        // across polls instead of being asked for again.
        waitFor("confirm order opened") { next = next ?: shadowOf(a).nextStartedActivity; next != null }
        assertEquals(ConfirmOrderActivity::class.java.name, next!!.component!!.className)
        val confirm = next!!.getSerializableExtra("param") as OrderConfirm
        assertEquals(setOf("1", "4"), confirm.goodsInfo.map { it.goods_id }.toSet())
        // The count of 2 comes from addToCart("1", 2) above.
        assertEquals(2, confirm.goodsInfo.first { it.goods_id == "1" }.num)
    }

    private fun openConfirm(confirm: OrderConfirm) = Robolectric.buildActivity(ConfirmOrderActivity::class.java,
        Intent(app, ConfirmOrderActivity::class.java).putExtra("param", confirm)).setup().get()

    @Test
    fun submitOrderThenPay() {
        // The address is added first, so the commit is not stopped by the missing-address toast
        // that chooseTheAddressThenSubmit checks.
        addAddress()
        addToCart("2", 1)
        val a = openConfirm(confirmOfCart())
        tap(a.shown(R.id.tv_commit), "提交订单")
        waitFor("order stored") { mine("orders").isNotEmpty() }
        val order = mine("orders").single()
        // A new order is stored with status "1", and the cart lines it used are removed.
        assertEquals("1", order.get("status").asString)
        assertTrue(mine("cart").isEmpty())
        var next: Intent? = null
        waitFor("pay screen opened") { next = next ?: shadowOf(a).nextStartedActivity; next != null }
        assertEquals(PayActivity::class.java.name, next!!.component!!.className)
        // The pay screen is keyed by the stored order's order_sn.
        assertEquals(order.get("order_sn").asString, (next!!.getSerializableExtra("param") as PayParams).code)
    }

    /** A changed count recomputes the goods sum, and the total with the postage. */
    @Test
    fun countChangeRecomputesTheSums() {
        addToCart("2", 1)
        // Postage is set on the bean before the screen opens, so the total shown is goods plus
        // 6.0.
        val confirm = confirmOfCart().apply { postagePrice = 6.0 }
        val a = openConfirm(confirm)
        // The third child of addSubView is the button labelled "+", which the tap checks; it
        // raises the count from 1 to 2.
        tap(a.findViewById<ViewGroup>(R.id.addSubView).getChildAt(2), "+")
        // The sums are formatted with %s on a Double. A price of 12.5, for example, gives "¥25.0"
        // for the goods and "¥31.0" for the total.
        val goods = confirm.goodsInfo.single().price * 2
        assertEquals(String.format("¥%s", goods), a.text(R.id.tv_order_sum))
        assertEquals(String.format("¥%s", 6.0 + goods), a.text(R.id.tv_order_actual))
    }

    /** Submitting needs an address; the address row opens my addresses, and the one picked there is shown and ordered to. */
    @Test
    fun chooseTheAddressThenSubmit() {
        addToCart("2", 1)
        val a = openConfirm(confirmOfCart())
        // With no address on the account, the commit is refused with a toast and no order row is
        // written.
        tap(a.shown(R.id.tv_commit), "提交订单")
        assertEquals("请选择收货地址", toast())
        assertTrue(mine("orders").isEmpty())

        addAddress()
        val address = mine("addresses").single().get("id").asString
        tap(a.shown(R.id.parent_address), "请选择收货地址")
        val book = next(a, AddressActivity::class.java)
        // The lookup runs again on each call, because the address list may not be in the view tree
        // when this line runs.
        val rows = { find(book.window.decorView) { it is RecyclerView } as RecyclerView? }
        waitFor("addresses listed") { rows() != null }
        tap(rows()!!.drawnRow("张三"), "张三")
        // Picking a row closes the address book and hands the choice back to the confirm screen.
        assertTrue(book.isFinishing)
        waitFor("address shown") { a.text(R.id.tv_address) == "北京 北京 东城区 健康路1号" }
        // Once an address is picked, the row shows the contact's name and still opens the address
        // book.
        tap(a.shown(R.id.parent_address), "张三")
        started(a, AddressActivity::class.java)

        tap(a.shown(R.id.tv_commit), "提交订单")
        waitFor("order stored") { mine("orders").isNotEmpty() }
        // The stored order's addressInfo carries the id of the address that was picked.
        assertEquals(address, mine("orders").single().getAsJsonObject("addressInfo").get("id").asString)
    }
}
