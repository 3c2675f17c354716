/*
 * Covers after-sale flows for the logged-in account: reviewing an order, asking for a refund,
 * returning one item and following it through the after-sales list and detail, and listing video
 * orders. Orders are built through VRetrofit's own service (address, cart lines, commitOrder). The
 * test then either drives the view models directly and polls their LiveData, or opens the screens
 * and taps what is drawn. Where it can, each test checks a value twice, on the screen or view
 * model and in the server rows from mine, so a value that is shown but not stored fails, and so
 * does one that is stored but not shown.
 */
package com.milavel.medicine.ui.user

import android.content.Intent
import android.graphics.Rect
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.RatingBar
import android.widget.TextView
import com.milavel.medicine.R
import com.milavel.medicine.net.VRetrofit
import com.milavel.medicine.ui.ContentKit
import com.milavel.medicine.ui.ContentKit.addAddress
import com.milavel.medicine.ui.ContentKit.addToCart
import com.milavel.medicine.ui.ContentKit.form
import com.milavel.medicine.ui.ContentKit.layOutScreen
import com.milavel.medicine.ui.ContentKit.mine
import com.milavel.medicine.ui.ContentKit.onScreen
import com.milavel.medicine.ui.ContentKit.open
import com.milavel.medicine.ui.ContentKit.server
import com.milavel.medicine.ui.ContentKit.tap
import com.milavel.medicine.ui.ContentKit.toast
import com.milavel.medicine.ui.ContentKit.waitFor
import androidx.recyclerview.widget.RecyclerView
import com.milavel.medicine.ui.ContentKit.allViews
import com.milavel.medicine.ui.ContentKit.drawnRows
import com.milavel.medicine.ui.ContentKit.next
import com.milavel.medicine.ui.user.activity.BackMoneyActivity
import com.milavel.medicine.ui.user.activity.CommentShopActivity
import com.milavel.medicine.ui.user.activity.MySaleActivity
import com.milavel.medicine.ui.user.activity.SaleDetailActivity
import com.milavel.medicine.ui.user.viewmodel.BackMoneyViewModel
import com.milavel.medicine.ui.user.viewmodel.SaleDetailViewModel
import com.milavel.medicine.ui.user.viewmodel.SaleListViewModel
import com.milavel.medicine.ui.user.viewmodel.VideoOrderListViewModel
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AfterSaleTest {

    @get:Rule
    val fresh = ContentKit.Fresh(login = true)

    /** An order of two of goods 1 for the caller, through the app's own service. */
    private fun placeOrder(): String = runBlocking {
        // Two of goods 1 at 15.80 each make a 31.60 order, the figure the refund tests expect.
        addAddress()
        addToCart("1", 2)
        val cartId = mine("cart").first().get("id").asString
        // first() takes the cart row just added, and its id is committed as the order's typeId.
        VRetrofit.service.commitOrder(form("type" to "1", "typeId" to cartId)).data.orderSn
    }

    /** Swipes the page until [v] is in view, as a user scrolls to it. */
    private fun <T : View> T.scrolledTo(): T {
        // layOutScreen gives the view a size first; requestRectangleOnScreen with immediate = true
        // then asks its scrolling parents to bring the whole view into sight without animation.
        layOutScreen()
        requestRectangleOnScreen(Rect(0, 0, width, height), true)
        return this
    }

    /** A finger's tap at the right end of a drawn rating bar whose row shows [word]: full stars. */
    private fun rateFull(bar: RatingBar, word: String? = null) {
        // The bar must be laid out before the touch: with a width of 0 the touch x would be −1.
        bar.layOutScreen()
        assertTrue("$word rating bar drawn", bar.onScreen())
        // The label is looked for among the views under the bar's parent, which ties the bar to
        // the row that names it.
        if (word != null) assertTrue("$word shown", ContentKit.views(bar.parent as View).any { (it as? TextView)?.text?.toString() == word })
        for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) {
            // RatingBar sets its rating from where the touch lands, so DOWN then UP at x = width −
            // 1 and half the height selects the last star.
            bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, bar.width - 1f, bar.height / 2f, 0))
        }
    }

    /** An order of two goods is reviewed on its screen: each goods' stars, then logistics and service below them; 发布 keeps it. */
    @Test
    fun reviewPurchasedGoods() {
        addAddress()
        addToCart("1", 2)
        addToCart("4", 1)
        // Goods 1 ×2 and goods 4 ×1 are two cart lines; joining their ids with commas commits them
        // as one order of two goods.
        val cart = mine("cart").joinToString(",") { it.get("id").asString }
        val sn = runBlocking { VRetrofit.service.commitOrder(form("type" to "1", "typeId" to cart)) }.data.orderSn
        val a = open(CommentShopActivity::class.java, Intent(RuntimeEnvironment.getApplication(), CommentShopActivity::class.java).putExtra("param", sn))
        val goods = a.findViewById<ViewGroup>(R.id.layout)
        // The review screen adds one child to layout for each goods of the order.
        waitFor("two goods to review") { goods.childCount == 2 }
        val publish = ContentKit.find(a.window.decorView) { (it as? TextView)?.text?.toString() == "发布" }!!
        tap(publish, "发布")
        // Publish is tried after each missing rating. Goods stars are checked first, then
        // logistics, then service, and each is refused with its own toast, which fixes the order
        // the screen checks them in.
        assertEquals("请进行商品评分", toast())
        // Each goods row has its own rating_bar, scrolled into view before it is rated.
        for (i in 0 until goods.childCount) rateFull(goods.getChildAt(i).findViewById<RatingBar>(R.id.rating_bar).scrolledTo())
        tap(publish, "发布")
        assertEquals("请评价物流服务", toast())
        rateFull(a.findViewById<RatingBar>(R.id.rating_bar_wuliu).scrolledTo(), "物流服务")
        tap(publish, "发布")
        assertEquals("请评价服务态度", toast())
        rateFull(a.findViewById<RatingBar>(R.id.rating_bar_service).scrolledTo(), "服务态度")
        // The order detail offers 去评价 on a line's is_comment "2"; the review marks it "1"
        val lines = { mine("orders").single().getAsJsonArray("goodsInfo").map { it.asJsonObject.get("is_comment").asString } }
        // Before publish, both lines are still at "2".
        assertEquals(listOf("2", "2"), lines())
        tap(publish, "发布")
        waitFor("review stored") { mine("shop_comments").size == 1 }
        // Full stars store 10 for both expVal and serVal.
        assertEquals(listOf("10", "10"), listOf("expVal", "serVal").map { mine("shop_comments").single().get(it).asString })
        waitFor("screen closed") { a.isFinishing }
        // Publishing marks the order and both of its lines with "1".
        assertEquals("1", mine("orders").single().get("is_comment").asString)
        assertEquals(listOf("1", "1"), lines())
    }

    @Test
    fun requestRefundForOrder() {
        val sn = placeOrder()
        // The view model is used without its screen; getInfo fills infos and sum from the order
        // number.
        val vm = BackMoneyViewModel()
        vm.getInfo(sn)
        waitFor("order goods") { vm.infos.value != null }
        assertEquals("感冒灵颗粒", vm.infos.value!!.single().goods_name)
        // 31.60 = 2 × 15.80, the order's single line of goods 1.
        assertEquals("31.60", vm.sum.value)
        vm.commit(form("reason" to "不想要了", "desc" to "拍错了", "orderSn" to sn))
        waitFor("refund requested") { vm.commit.value != null }
        val sale = mine("sales").single()
        // A refund stores type "1", the whole 31.60 as both money and refund_money, and an empty
        // pic when no picture is sent.
        assertEquals(listOf("1", "感冒灵颗粒", "31.60", "31.60", ""), listOf("type", "goods_name", "money", "refund_money", "pic").map { sale.get(it).asString })
        // The order itself is marked with refund "1".
        assertEquals("1", mine("orders").single().get("refund").asString)
    }

    /** The refund screen of an order of two goods shows both side by side. */
    @Test
    fun refundOfTwoGoodsShowsBoth() {
        addAddress()
        addToCart("1", 2)
        addToCart("4", 1)
        val sn = runBlocking { VRetrofit.service.commitOrder(form("type" to "1", "typeId" to mine("cart").joinToString(",") { it.get("id").asString })).data.orderSn }
        val a = open(BackMoneyActivity::class.java, Intent(RuntimeEnvironment.getApplication(), BackMoneyActivity::class.java).putExtra("param", sn))
        val goods = a.findViewById<RecyclerView>(R.id.recyclerView)
        // drawnRows, not the adapter's items, is counted, so both goods must be laid out in the
        // list.
        waitFor("both goods drawn") { goods.drawnRows().size == 2 }
    }

    @Test
    fun returnOneItemThenTrackIt() {
        val sn = placeOrder()
        // The order line's oid is taken from order_goods by order number, since the return is made
        // per line.
        val oid = server.rows("order_goods").first { it.get("order_sn").asString == sn }.get("oid").asString
        val vm = BackMoneyViewModel()
        vm.getSingleInfo(oid)
        waitFor("item") { vm.info.value != null }
        // type "2" with num "1" returns one of the line's two items.
        vm.sale(form("reason" to "质量问题", "desc" to "破损", "oid" to oid, "type" to "2", "num" to "1"))
        waitFor("after-sale stored") { vm.saleData.value != null }
        // The after-sale number is the key for both the list and the detail below.
        val number = mine("sales").single().get("number").asString

        val list = SaleListViewModel()
        list.onRefreshing()
        waitFor("my after-sales") { list.refreshData.value != null }
        // The list holds only this return's number.
        assertEquals(listOf(number), list.refreshData.value!!.map { it.number })
        val detail = SaleDetailViewModel()
        detail.getDetail(number)
        waitFor("after-sale detail") { detail.detailData.value != null }
        assertEquals("质量问题", detail.detailData.value!!.reason)
        // the return refunds one item's price, and its order line is under after-sale, not offered again
        assertEquals("15.80", detail.detailData.value!!.refund_money)
        // The order line carries after_sale "1" and the after-sale number, tying it to this
        // return.
        val line = mine("orders").single().getAsJsonArray("goodsInfo")[0].asJsonObject
        assertEquals(listOf("1", number), listOf("after_sale", "after_sale_number").map { line.get(it).asString })
    }

    /** A return of one of two shows that one's amount, not the line's, on its 我的售后 row and on its detail. */
    @Test
    fun partialReturnShowsItsOwnAmount() {
        placeOrder()
        val oid = mine("order_goods").single().get("oid").asString
        // The return is made through the service directly, so only the screens are under test
        // here.
        runBlocking { VRetrofit.service.commitSale(form("reason" to "质量问题", "desc" to "破损", "oid" to oid, "type" to "2", "num" to "1")) }
        val me = ContentKit.meTab()
        // The after-sales entry of the 我的 tab is scrolled into view before it is tapped.
        tap(me.findViewById<View>(R.id.tv_after_sale).scrolledTo(), "我的售后")
        val sales = next(me, MySaleActivity::class.java)
        // Only drawn rows of every list are searched, for ￥15.80, one item's price rather than the
        // line's 31.60; row() runs the search again on each call, so rows drawn after loading are
        // found.
        fun row() = sales.allViews().filterIsInstance<RecyclerView>().flatMap { it.drawnRows() }
            .firstOrNull { r -> ContentKit.views(r).any { (it as? TextView)?.text?.toString() == "￥15.80" } }
        waitFor("row at one item's price") { row() != null }
        tap(row()!!, "￥15.80")
        val detail = next(sales, SaleDetailActivity::class.java)
        // The detail fills asynchronously, so the refund label is waited for before the price is
        // read.
        waitFor("detail shown") { detail.findViewById<TextView>(R.id.tv_apply_money).text.toString() == "退回金额：15.80￥" }
        assertEquals("￥15.80", detail.findViewById<TextView>(R.id.tv_price).text.toString())
    }

    @Test
    fun myPaidVideoOrders() {
        // buyVideo("2") makes the video order whose code the list must show.
        val sn = runBlocking { VRetrofit.service.buyVideo("2") }.data.orderSn
        val vm = VideoOrderListViewModel()
        vm.onRefreshing()
        waitFor("video orders") { vm.refreshData.value != null }
        // The list is expected to hold exactly that one order code.
        assertEquals(listOf(sn), vm.refreshData.value!!.map { it.order_code })
    }
}
