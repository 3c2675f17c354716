/*
 * Robolectric tests of the shop for a logged-in account, mostly driving the view models directly
 * against the server. They cover browsing and price sorting, search, product detail and add to
 * cart, buy-now and cart checkout, cart changes, Alipay payment, the order list, detail and
 * receipt, and addresses. Each check waits for a view model's LiveData to get a value, then reads
 * the account's rows from the server through mine. placeOrder sets up an address and one cart
 * line, then submits the order through the service and returns its order number.
 */
package com.milavel.medicine.ui.shop

import android.app.Activity
import android.os.Looper
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.alipay.sdk.app.PayTask
import com.milavel.base.bean.PayResultEvent
import com.milavel.medicine.R
import com.milavel.medicine.main.tabs.ShopTabFragment
import com.milavel.medicine.net.VRetrofit
import com.milavel.medicine.pay.alipay.Alipay
import com.milavel.medicine.ui.ContentKit
import com.milavel.medicine.ui.ContentKit.addAddress
import com.milavel.medicine.ui.ContentKit.addToCart
import com.milavel.medicine.ui.ContentKit.allViews
import com.milavel.medicine.ui.ContentKit.drawnRows
import com.milavel.medicine.ui.ContentKit.form
import com.milavel.medicine.ui.ContentKit.layOutScreen
import com.milavel.medicine.ui.ContentKit.mine
import com.milavel.medicine.ui.ContentKit.onScreen
import com.milavel.medicine.ui.ContentKit.shown
import com.milavel.medicine.ui.ContentKit.tap
import com.milavel.medicine.ui.ContentKit.toast
import com.milavel.medicine.ui.ContentKit.views
import com.milavel.medicine.ui.ContentKit.waitFor
import com.milavel.medicine.ui.address.viewmodel.AddressViewModel
import com.milavel.medicine.ui.address.viewmodel.EditAddressViewModel
import com.milavel.medicine.ui.cart.viewmodel.CartMainViewModel
import com.milavel.medicine.ui.cart.viewmodel.CartViewModel
import com.milavel.medicine.ui.shop.adapter.DrugAdapter
import com.milavel.medicine.ui.shop.fragment.DrugListFragment
import com.milavel.medicine.ui.shop.fragment.ConfirmOrderViewModel
import com.milavel.medicine.ui.shop.viewmodel.DrugMainViewModel
import com.milavel.medicine.ui.shop.viewmodel.DrugViewModel
import com.milavel.medicine.ui.shop.viewmodel.PayViewModel
import com.google.android.material.tabs.TabLayout
import com.milavel.medicine.ui.user.activity.MyOrderActivity
import com.milavel.medicine.ui.user.viewmodel.OrderDetailViewModel
import com.milavel.medicine.ui.user.viewmodel.OrderListViewModel
import kotlinx.coroutines.runBlocking
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class ShopFlowTest {

    @get:Rule
    val fresh = ContentKit.Fresh(login = true)

    /**
     * first throws if the account has no order with that sn.
     */
    private fun statusOf(sn: String) = mine("orders").first { it.get("order_sn").asString == sn }.get("status").asString

    /** The Mall tab draws its first category's goods; the sort bar's price button sorts them cheapest first, then dearest. */
    @Test
    fun browseCategorySortedByPrice() {
        val mall = ContentKit.host(ShopTabFragment())
        fun goods(): RecyclerView? {
            // The screen is laid out before each search so that onScreen sees the current
            // positions.
            mall.window.decorView.layOutScreen()
            return mall.allViews().filterIsInstance<RecyclerView>().firstOrNull { it.adapter is DrugAdapter && it.onScreen() }
        }
        // Gives the titles of the rows drawn so far, or an empty list until the goods list exists.
        fun titles() = goods()?.drawnRows()?.mapNotNull { it.findViewById<TextView>(R.id.tv_title)?.text?.toString() } ?: listOf()
        // The list as last answered: the store's own order is already the cheapest first, so each
        // tap waits for its own answer before the next one.
        fun answer() = FragmentManager.findFragment<DrugListFragment>(goods()!!).mViewModel.refreshData.value
        waitFor("goods drawn") { titles().size == 2 }
        // The first tap on the price button sorts cheapest first, and the second sorts dearest
        // first.
        for (expected in listOf(listOf("感冒灵颗粒", "布洛芬缓释胶囊"), listOf("布洛芬缓释胶囊", "感冒灵颗粒"))) {
            val before = answer()
            tap(mall.shown(R.id.bt_price), "价格")
            // !== checks that a new answer object has arrived since before was read.
            waitFor("sorted by price: $expected") { answer() !== before && titles() == expected }
        }
        assertTrue(mall.shown(R.id.tv_price).isSelected)
    }

    @Test
    fun searchGoodsByName() {
        val vm = DrugViewModel()
        vm.setQuery("维生素")
        waitFor("search result") { vm.refreshData.value != null }
        // Only one of the server's goods matches the query.
        assertEquals(listOf("维生素C咀嚼片"), vm.refreshData.value!!.map { it.name })
    }

    @Test
    fun viewProductThenAddToCart() {
        val vm = DrugMainViewModel()
        vm.getDetail("2")
        waitFor("detail") { vm.detailData.value != null }
        assertEquals("布洛芬缓释胶囊", vm.detailData.value!!.name)
        // Adds two of goods 2; both the answer and the stored cart line carry num 2.
        vm.addCart("2", "2", "")
        waitFor("added") { vm.addCart.value != null }
        assertEquals(2, vm.addCart.value!!.num)
        assertEquals(2, mine("cart").single { it.get("goods_id").asString == "2" }.get("num").asInt)
    }

    @Test
    fun buyNowThenSubmitOrder() {
        addAddress()
        val vm = DrugMainViewModel()
        // Buy-now uses type "2" with the goods id in typeId, and two of goods 3 give a total of
        // 78.0.
        vm.directBuy(form("type" to "2", "typeId" to "3", "num" to "2"))
        waitFor("confirm") { vm.buyData.value != null }
        val confirm = vm.buyData.value!!
        assertEquals(78.0, confirm.total, 0.001)
        val order = ConfirmOrderViewModel()
        // The address id comes from the confirm answer, which carries the address made by
        // addAddress.
        order.commit(form("type" to "2", "typeId" to "3", "addressId" to confirm.addressInfo.id, "num" to "2"))
        waitFor("order made") { order.commitData.value != null }
        assertEquals("1", statusOf(order.commitData.value!!.orderSn))
    }

    @Test
    fun orderWithoutAddressIsRefused() {
        val order = ConfirmOrderViewModel()
        order.commit(form("type" to "2", "typeId" to "3", "addressId" to "", "num" to "1"))
        // The refusal shows up as the view model's exception, and no order is stored.
        waitFor("refused") { order.mException.value != null }
        assertEquals("请选择收货地址", toast())
        assertTrue(mine("orders").isEmpty())
    }

    @Test
    fun manageCartLines() {
        addToCart("1", 1)
        addToCart("4", 1)
        val list = CartViewModel()
        list.onRefreshing()
        waitFor("cart lines") { list.refreshData.value != null }
        val lines = list.refreshData.value!!
        assertEquals(2, lines.size)
        val vm = CartMainViewModel()
        vm.updateCart(lines.first { it.goods_id == "1" }, 3)
        waitFor("updated") { vm.updateData.value != null }
        assertEquals(3, mine("cart").single { it.get("goods_id").asString == "1" }.get("num").asInt)
        vm.deleteCart(lines.first { it.goods_id == "4" }.id)
        waitFor("deleted") { vm.deleteData.value != null }
        assertEquals(listOf("1"), mine("cart").map { it.get("goods_id").asString })
        // Buying from the cart passes the cart line id as typeId with type "1", and the confirm
        // carries the updated count of 3.
        vm.directBuy(form("typeId" to lines.first { it.goods_id == "1" }.id, "type" to "1"), "x")
        waitFor("confirm of the cart") { vm.buyData.value != null }
        assertEquals(3, vm.buyData.value!!.goodsInfo.single().num)
    }

    private fun placeOrder(): String {
        addAddress()
        addToCart("1", 1)
        return runBlocking {
            // The order is made from the account's first cart line, the one added just above.
            VRetrofit.service.commitOrder(form("type" to "1", "typeId" to mine("cart").first().get("id").asString))
        }.data.orderSn
    }

    /**
     * Counts only events whose result is true, so a cancelled payment leaves paid at 0.
     */
    class PaySubscriber { var paid = 0; @Subscribe fun on(e: PayResultEvent) { if (e.result) paid++ } }

    @Test
    fun payGoodsOrderWithAlipay() {
        val sn = placeOrder()
        val pay = PayViewModel()
        pay.aliPay(form("orderSn" to sn, "businessType" to "1"))
        waitFor("order string") { pay.aliPayData.value != null }
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val sub = PaySubscriber()
        // The subscriber is registered before paying and removed in finally, so it never outlives
        // the test.
        EventBus.getDefault().register(sub)
        try {
            Alipay(activity).payV2(pay.aliPayData.value!!)
            // With no test result status set, payV2 ends in the cancelled toast and posts no
            // successful event.
            waitFor("unpaid answer") { toast() == "支付已取消" }
            assertEquals(0, sub.paid)
            // With a status set, the second payV2 posts one successful PayResultEvent.
            PayTask.setTestResultStatus("9000")
            Alipay(activity).payV2(pay.aliPayData.value!!)
            waitFor("paid answer") { sub.paid == 1 }
        } finally {
            // The status is held on the PayTask class itself, so it is cleared in finally to keep
            // it out of later tests.
            PayTask.setTestResultStatus(null)
            EventBus.getDefault().unregister(sub)
        }
        // Only the server marks an order paid.
        assertEquals("1", statusOf(sn))
    }

    /** 待付款 lists the unpaid order, which can be cancelled; the 待评价 tab lists the order received and not yet reviewed. */
    @Test
    fun myOrdersListAndCancel() {
        val sn = placeOrder()
        // The type set here selects unpaid orders, so only the new order is listed.
        val vm = OrderListViewModel().apply { setType("", "1") }
        vm.onRefreshing()
        waitFor("orders to pay") { vm.refreshData.value != null }
        assertEquals(listOf(sn), vm.refreshData.value!!.map { it.order_sn })
        vm.cancel(sn)
        waitFor("cancelled") { vm.cancelData.value != null }
        assertEquals("6", statusOf(sn))
        // A second order is placed and confirmed through the service; it is the order the review
        // tab is expected to list.
        runBlocking { VRetrofit.service.confirmOrder(placeOrder()) }
        val a = Robolectric.buildActivity(MyOrderActivity::class.java).setup().get()
        // The order pager and its tab bar are each found as the one with six pages, and tab index
        // 4 is the fifth.
        val pager = a.allViews().filterIsInstance<ViewPager>().first { it.adapter?.count == 6 }
        a.allViews().filterIsInstance<TabLayout>().first { it.tabCount == 6 }.getTabAt(4)!!.select()
        waitFor("received order to review listed") {
            // Each check first runs the main looper 50 ms ahead and lays out the screen, so the
            // page's list can load and draw.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            a.window.decorView.layOutScreen()
            // instantiateItem is used to reach the fragment the adapter already holds for the
            // current page.
            val page = (pager.adapter!!.instantiateItem(pager, pager.currentItem) as Fragment).view
            pager.currentItem == 4 && page != null && views(page).mapNotNull { (it as? TextView)?.text?.toString() }.containsAll(listOf("交易成功", "去评价"))
        }
    }

    @Test
    fun orderDetailAndConfirmReceipt() {
        val sn = placeOrder()
        val vm = OrderDetailViewModel()
        vm.getDetail(sn)
        waitFor("detail") { vm.detailData.value != null }
        assertEquals(sn, vm.detailData.value!!.orderSn)
        vm.confirm(sn)
        waitFor("received") { vm.confirmData.value != null }
        // Confirming receipt moves the order to status "5".
        assertEquals("5", statusOf(sn))
    }

    @Test
    fun addListAndDeleteAddress() {
        val edit = EditAddressViewModel()
        edit.add(form("name" to "李四", "phone" to "13800000001", "province" to "广东省", "city" to "广州市",
            "county" to "天河区", "address" to "天河路1号", "is_default" to "1"))
        waitFor("added") { edit.addData.value != null }
        val list = AddressViewModel()
        list.onRefreshing()
        waitFor("addresses") { list.refreshData.value != null }
        // single() also checks that the account has no other address.
        val address = list.refreshData.value!!.single()
        assertEquals("天河路1号", address.address)
        list.delete(address.id)
        waitFor("deleted") { list.deleteData.value != null }
        assertTrue(mine("addresses").isEmpty())
    }
}
