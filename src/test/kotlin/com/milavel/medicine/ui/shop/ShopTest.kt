/*
 * Drives the shop screens under Robolectric with a logged-in account: the product page and its
 * buttons, the spec dialog that adds to cart or buys now, the login gate on the cart, and paying
 * an order by Alipay, balance or WeChat. Detail tests open DrugDetailActivity through openDetail,
 * which waits for the title before any check or tap. Payment tests first build an order with
 * newOrder, then open PayActivity on its number with openPay. Each result is read back from the
 * screen (toasts, started activities, finishing state) and also from the server rows that mine and
 * server.rows return.
 */
package com.milavel.medicine.ui.shop

import android.app.Application
import android.content.Intent
import android.widget.Button
import android.widget.TextView
import com.alipay.sdk.app.PayTask
import com.milavel.base.config.AccountHelper
import com.milavel.medicine.R
import com.milavel.medicine.net.VRetrofit
import com.milavel.medicine.ui.ContentKit
import com.milavel.medicine.ui.ContentKit.addAddress
import com.milavel.medicine.ui.ContentKit.addToCart
import com.milavel.medicine.ui.ContentKit.form
import com.milavel.medicine.ui.ContentKit.idle
import com.milavel.medicine.ui.ContentKit.mine
import com.milavel.medicine.ui.ContentKit.server
import com.milavel.medicine.ui.ContentKit.shown
import com.milavel.medicine.ui.ContentKit.tap
import com.milavel.medicine.ui.ContentKit.toast
import com.milavel.medicine.ui.ContentKit.waitFor
import com.milavel.medicine.ui.cart.activity.CartMainActivity
import com.milavel.medicine.ui.shop.activity.ConfirmOrderActivity
import com.milavel.medicine.ui.shop.activity.DrugConsultActivity
import com.milavel.medicine.ui.shop.activity.DrugDetailActivity
import com.milavel.medicine.ui.shop.activity.PayActivity
import com.milavel.medicine.ui.shop.activity.PayParams
import com.milavel.medicine.ui.shop.bean.OrderConfirm
import com.milavel.medicine.ui.user.activity.OrderDetailActivity
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class ShopTest {

    /**
     * Each test starts from the state Fresh sets up with login = true; cartNeedsLogin clears the
     * cached user itself to reach the logged-out path.
     */
    @get:Rule
    val fresh = ContentKit.Fresh(login = true)

    /**
     * Robolectric's application, used as the Context of every launch intent below.
     */
    private val app: Application = RuntimeEnvironment.getApplication()

    private fun openDetail(id: String): DrugDetailActivity {
        // setup() takes the activity up to resumed, so its views can be found and clicked.
        val a = Robolectric.buildActivity(DrugDetailActivity::class.java,
            Intent(app, DrugDetailActivity::class.java).putExtra("param", id)).setup().get()
        // The product arrives asynchronously, so checks and taps wait until the title text is
        // non-empty.
        waitFor("detail shown") { a.findViewById<TextView>(R.id.tv_title)?.text?.isNotEmpty() == true }
        return a
    }

    /** Clicks [id] of the bottom bar, then the spec dialog's confirm button. */
    private fun DrugDetailActivity.specDialog(id: Int) {
        // idle() runs the work the click posted, so the spec dialog exists before getLatestDialog
        // fetches it.
        findViewById<TextView>(id).performClick()
        idle()
        ShadowDialog.getLatestDialog().findViewById<Button>(R.id.bt_ok).performClick()
    }

    /** The product page shows the product; collect, cart, service, share and back are tapped on the page as drawn. */
    @Test
    fun viewProductDetail() {
        // Goods 1 is expected to carry this title and subtitle.
        val a = openDetail("1")
        assertEquals("感冒灵颗粒", a.findViewById<TextView>(R.id.tv_title).text.toString())
        assertEquals("解热镇痛，用于感冒引起的头痛发热", a.findViewById<TextView>(R.id.tv_sub_title).text.toString())
        tap(a.shown(R.id.bt_collect), "收藏")
        waitFor("collected") { toast() == "收藏成功" }
        tap(a.shown(R.id.bt_cart), "购物车")
        // nextStartedActivity removes the start it returns from Robolectric's queue, so each check
        // reads the activity launched by the tap just before it.
        assertEquals(CartMainActivity::class.java.name, shadowOf(a).nextStartedActivity.component!!.className)
        tap(a.shown(R.id.bt_service), "客服")
        assertEquals(DrugConsultActivity::class.java.name, shadowOf(a).nextStartedActivity.component!!.className)
        tap(a.shown(R.id.fl_action_share), "分享")
        // Share opens a dialog rather than starting an activity.
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        tap(a.shown(R.id.fl_action_back), "返回")
        // Back finishes the page instead of starting anything.
        assertTrue(a.isFinishing)
    }

    @Test
    fun addProductToCart() {
        val a = openDetail("2")
        // Add-to-cart goes through the spec dialog, and its confirm is what stores the line.
        a.specDialog(R.id.tv_add_cart)
        // The stored line is found among the caller's cart rows by its goods_id.
        waitFor("cart line stored") { mine("cart").any { it.get("goods_id").asString == "2" } }
        waitFor("toast") { toast() == "添加成功！" }
        // After this single add, the badge tv_dot is expected to read 1.
        assertEquals("1", a.findViewById<TextView>(R.id.tv_dot).text.toString())
    }

    @Test
    fun buyProductNowOpensConfirmOrder() {
        val a = openDetail("3")
        a.specDialog(R.id.tv_buy)
        var next: Intent? = null
        // nextStartedActivity empties the queue on read, so the first non-null intent is kept in
        // next and is not read again on a later poll.
        waitFor("confirm order opened") { next = next ?: shadowOf(a).nextStartedActivity; next != null }
        assertEquals(ConfirmOrderActivity::class.java.name, next!!.component!!.className)
        // Buy now hands ConfirmOrderActivity an OrderConfirm in "param", holding the chosen goods
        // and type "2".
        val confirm = next!!.getSerializableExtra("param") as OrderConfirm
        assertEquals("3", confirm.goodsInfo[0].goods_id)
        assertEquals("2", confirm.type)
    }

    @Test
    fun cartNeedsLogin() {
        // The id is read before clearUserCache, so the server check below can still look for this
        // account's rows.
        val uid = AccountHelper.getUserId()
        AccountHelper.clearUserCache()
        val a = openDetail("1")
        // A plain click, without the spec dialog: logged out, the page starts SmsLoginActivity and
        // no cart row for goods 1 and this uid is stored.
        a.findViewById<TextView>(R.id.tv_add_cart).performClick()
        idle()
        assertTrue(server.rows("cart").none { it.get("goods_id").asString == "1" && it.get("uid").asString == uid })
        assertEquals(com.milavel.medicine.ui.account.activity.SmsLoginActivity::class.java.name,
            shadowOf(a).nextStartedActivity?.component?.className)
    }

    /** An order to pay for goods 1, made through the app's own service. */
    private fun newOrder(): String {
        // One of goods 1 plus an address is all commitOrder needs; first() takes the cart row just
        // added.
        addToCart("1", 1)
        addAddress()
        val cartId = mine("cart").first().get("id").asString
        return runBlocking {
            // The order is committed with type "1" and that cart row's id, and the returned
            // orderSn keys both PayActivity and the orders rows.
            VRetrofit.service.commitOrder(form("type" to "1", "typeId" to cartId))
        }.data.orderSn
    }

    /**
     * PayParams carries the order number and "1", with payType set to 1 after it is built.
     */
    private fun openPay(sn: String) = Robolectric.buildActivity(PayActivity::class.java,
        Intent(app, PayActivity::class.java).putExtra("param", PayParams(sn, "1").apply { payType = 1 })).setup().get()

    @Test
    fun payGoodsOrderWithAlipay() {
        val sn = newOrder()
        val a = openPay(sn)
        a.findViewById<TextView>(R.id.tv_ali).performClick()
        // With no result status set on PayTask, the Alipay answer is taken as cancelled, and the
        // pay screen stays open.
        waitFor("unpaid answer") { toast() == "支付已取消" }
        assertFalse(a.isFinishing)
        try {
            // The status is set only inside try, so finally resets it to null even when the wait
            // fails, and later tests start with PayTask unset.
            PayTask.setTestResultStatus("9000")
            a.findViewById<TextView>(R.id.tv_ali).performClick()
            waitFor("pay screen closed") { a.isFinishing }
        } finally {
            PayTask.setTestResultStatus(null)
        }
        val next = shadowOf(a).nextStartedActivity
        // A finished payment opens OrderDetailActivity on the same order number.
        assertEquals(OrderDetailActivity::class.java.name, next.component!!.className)
        assertEquals(sn, next.getStringExtra("param"))
        // Only the server marks an order paid.
        assertEquals("1", mine("orders").first { it.get("order_sn").asString == sn }.get("status").asString)
    }

    /** 余额支付 pays the order from the stored balance, then opens the order. */
    @Test
    fun payGoodsOrderFromTheBalance() {
        val sn = newOrder()
        // A balance of 20.00 covers the 15.80 order, so 余额支付 can go through.
        server.update("users", "id", AccountHelper.getUserId(), mapOf("use_money" to "20.00"))
        val a = openPay(sn)
        tap(a.shown(R.id.tv_member), "余额支付")
        waitFor("pay screen closed") { a.isFinishing }
        assertEquals("支付成功", toast())
        assertEquals(sn, shadowOf(a).nextStartedActivity.getStringExtra("param"))
        // A balance payment leaves the order at status "2", where the Alipay test above expects
        // "1".
        assertEquals("2", mine("orders").first { it.get("order_sn").asString == sn }.get("status").asString)
    }

    @Test
    fun wechatPayNeedsTheApp() {
        val a = openPay(newOrder())
        // No WeChat app is installed in the Robolectric environment.
        a.findViewById<TextView>(R.id.tv_wechat).performClick()
        waitFor("no WeChat") { toast() == "请安装微信" }
        // The refusal keeps the pay screen open.
        assertFalse(a.isFinishing)
    }

    /** A payment finds the caller's unpaid order and its amount; the balance pays only what the stored balance covers. */
    @Test
    fun paymentFollowsTheStoredOrder() {
        val sn = newOrder()
        val uid = AccountHelper.getUserId()
        // ali takes the order number as a parameter so an unknown number can be tried; balance
        // always pays sn.
        fun ali(code: String) = runBlocking { VRetrofit.service.aliPay(form("orderSn" to code, "businessType" to "1")) }
        fun balance() = runBlocking { VRetrofit.service.memberPay(form("order_num" to sn, "type" to "1")) }
        // An order number with no order behind it is refused.
        assertEquals("订单不存在", ali("unknown").msg)
        // The amount comes from the stored order: one of goods 1 is 15.80.
        assertTrue(ali(sn).data.contains("total_amount=15.80"))
        server.update("users", "id", uid, mapOf("use_money" to "10.00"))
        // 10.00 is less than 15.80, so the balance payment is refused.
        assertEquals("余额不足", balance().msg)
        server.update("users", "id", uid, mapOf("use_money" to "20.00"))
        // With 20.00 the payment answers code 200.
        assertEquals(200, balance().code)
        // The balance left is 20.00 − 15.80 = 4.20.
        assertEquals("4.20", server.rows("users").first { it.get("id").asString == uid }.get("use_money").asString)
        // The same order can't be paid again once the balance has paid it, so these steps must run
        // in this order.
        assertEquals("订单已支付", ali(sn).msg)
    }
}
