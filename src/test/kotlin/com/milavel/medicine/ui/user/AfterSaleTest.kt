package com.milavel.medicine.ui.user

import com.milavel.medicine.net.VRetrofit
import com.milavel.medicine.ui.ContentKit
import com.milavel.medicine.ui.ContentKit.addAddress
import com.milavel.medicine.ui.ContentKit.addToCart
import com.milavel.medicine.ui.ContentKit.form
import com.milavel.medicine.ui.ContentKit.mine
import com.milavel.medicine.ui.ContentKit.server
import com.milavel.medicine.ui.ContentKit.waitFor
import com.milavel.medicine.ui.user.viewmodel.BackMoneyViewModel
import com.milavel.medicine.ui.user.viewmodel.CommentShopViewModel
import com.milavel.medicine.ui.user.viewmodel.SaleDetailViewModel
import com.milavel.medicine.ui.user.viewmodel.SaleListViewModel
import com.milavel.medicine.ui.user.viewmodel.VideoOrderListViewModel
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AfterSaleTest {

    @get:Rule
    val fresh = ContentKit.Fresh(login = true)

    /** An order of two of goods 1 for the caller, through the app's own service. */
    private fun placeOrder(): String = runBlocking {
        addAddress()
        addToCart("1", 2)
        val cartId = mine("cart").first().get("id").asString
        VRetrofit.service.commitOrder(form("type" to "1", "typeId" to cartId)).data.orderSn
    }

    @Test
    fun reviewPurchasedGoods() {
        val sn = placeOrder()
        val vm = CommentShopViewModel()
        vm.getInfos(sn)
        waitFor("goods to review") { vm.infos.value != null }
        val oid = vm.infos.value!!.single().oid
        // S10 offers 去评价 on a line's is_comment "2"; the review marks it "1"
        val line = { mine("orders").single().getAsJsonArray("goodsInfo")[0].asJsonObject.get("is_comment").asString }
        assertEquals("2", line())
        vm.commit(form("orderSn" to sn, "expVal" to "10", "serVal" to "8", "isAnonymous" to "0",
            "content" to "[{\"oid\":\"$oid\",\"desVal\":\"10\",\"content\":\"好\",\"pic\":\"\"}]"))
        waitFor("review stored") { vm.commitData.value != null }
        assertEquals(1, mine("shop_comments").size)
        assertEquals("1", mine("orders").single().get("is_comment").asString)
        assertEquals("1", line())
    }

    @Test
    fun requestRefundForOrder() {
        val sn = placeOrder()
        val vm = BackMoneyViewModel()
        vm.getInfo(sn)
        waitFor("order goods") { vm.infos.value != null }
        assertEquals("感冒灵颗粒", vm.infos.value!!.single().goods_name)
        assertEquals("31.60", vm.sum.value)
        vm.commit(form("reason" to "不想要了", "desc" to "拍错了", "orderSn" to sn))
        waitFor("refund requested") { vm.commit.value != null }
        val sale = mine("sales").single()
        assertEquals(listOf("1", "感冒灵颗粒", "31.60", "31.60", ""), listOf("type", "goods_name", "money", "refund_money", "pic").map { sale.get(it).asString })
        assertEquals("1", mine("orders").single().get("refund").asString)
    }

    @Test
    fun returnOneItemThenTrackIt() {
        val sn = placeOrder()
        val oid = server.rows("order_goods").first { it.get("order_sn").asString == sn }.get("oid").asString
        val vm = BackMoneyViewModel()
        vm.getSingleInfo(oid)
        waitFor("item") { vm.info.value != null }
        vm.sale(form("reason" to "质量问题", "desc" to "破损", "oid" to oid, "type" to "2", "num" to "1"))
        waitFor("after-sale stored") { vm.saleData.value != null }
        val number = mine("sales").single().get("number").asString

        val list = SaleListViewModel()
        list.onRefreshing()
        waitFor("my after-sales") { list.refreshData.value != null }
        assertEquals(listOf(number), list.refreshData.value!!.map { it.number })
        val detail = SaleDetailViewModel()
        detail.getDetail(number)
        waitFor("after-sale detail") { detail.detailData.value != null }
        assertEquals("质量问题", detail.detailData.value!!.reason)
        // the return refunds one item's price, and its order line is under after-sale, not offered again
        assertEquals("15.80", detail.detailData.value!!.refund_money)
        val line = mine("orders").single().getAsJsonArray("goodsInfo")[0].asJsonObject
        assertEquals(listOf("1", number), listOf("after_sale", "after_sale_number").map { line.get(it).asString })
    }

    @Test
    fun myPaidVideoOrders() {
        val sn = runBlocking { VRetrofit.service.buyVideo("2") }.data.orderSn
        val vm = VideoOrderListViewModel()
        vm.onRefreshing()
        waitFor("video orders") { vm.refreshData.value != null }
        assertEquals(listOf(sn), vm.refreshData.value!!.map { it.order_code })
    }
}
