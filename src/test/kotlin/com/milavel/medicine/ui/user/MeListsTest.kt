package com.milavel.medicine.ui.user

import android.content.Intent
import android.os.Looper
import java.time.Duration
import androidx.recyclerview.widget.RecyclerView
import com.milavel.medicine.R
import com.milavel.medicine.net.VRetrofit
import com.milavel.medicine.ui.user.activity.MyCollectActivity
import com.milavel.medicine.ui.user.activity.MyRechargeActivity
import com.milavel.medicine.ui.user.activity.MyRechargePayActivity
import com.milavel.medicine.ui.user.activity.MyRecipeActivity
import com.milavel.medicine.ui.user.activity.MyScanActivity
import com.milavel.medicine.ui.user.bean.CollectBean
import com.milavel.medicine.ui.user.bean.RecipeBean
import com.milavel.stub.server.StubServer
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** U7 collections, U8 browsing history, U10 membership recharge, U18 prescriptions, and the list login gate. */
@RunWith(RobolectricTestRunner::class)
class MeListsTest {
    private lateinit var server: StubServer

    @Before
    fun setUp() {
        server = UserTestEnv.start()
    }

    @After
    fun tearDown() {
        UserTestEnv.logout()
        server.stop()
    }

    @Test
    fun collectedArticleShowsInMyCollections() {
        UserTestEnv.login(server)
        runBlocking { VRetrofit.service.collect("2", "1") }
        val activity = Robolectric.buildActivity(MyCollectActivity::class.java).setup().get()
        assertTrue(UserTestEnv.waitFor { (UserTestEnv.list(activity)?.count ?: 0) > 0 })
        assertEquals("孩子发烧怎么办", (UserTestEnv.list(activity)!!.getItem(0) as CollectBean).swList.title)
    }

    @Test
    fun readArticleShowsInBrowsingHistory() {
        UserTestEnv.login(server)
        runBlocking { VRetrofit.service.getSubjectDetail("3") }
        val activity = Robolectric.buildActivity(MyScanActivity::class.java).setup().get()
        assertTrue(UserTestEnv.waitFor { (UserTestEnv.list(activity)?.count ?: 0) > 0 })
        assertEquals("湿疹的日常护理", (UserTestEnv.list(activity)!!.getItem(0) as CollectBean).swList.title)
    }

    @Test
    fun loggedOutCollectionsAskForALogin() {
        UserTestEnv.logout()
        Robolectric.buildActivity(MyCollectActivity::class.java).setup().get()
        assertTrue(UserTestEnv.waitFor { ShadowToast.getTextOfLatestToast() == "请登录" })
    }

    @Test
    fun rechargeOrderOpensThePayScreen() {
        UserTestEnv.login(server)
        val activity = Robolectric.buildActivity(MyRechargeActivity::class.java).setup().get()
        val prices = activity.findViewById<RecyclerView>(R.id.recyclerPrice)
        assertTrue(UserTestEnv.waitFor { (prices.adapter?.itemCount ?: 0) > 0 })
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        assertTrue(prices.childCount > 0)
        prices.getChildAt(0).performClick()
        assertTrue(UserTestEnv.waitFor { server.rows("power_orders").isNotEmpty() })
        var next: Intent? = null
        assertTrue(UserTestEnv.waitFor { shadowOf(activity).nextStartedActivity?.also { next = it } != null })
        assertEquals(MyRechargePayActivity::class.java.name, next!!.component?.className)
        assertEquals(server.rows("power_orders")[0].get("order_sn").asString,
            (next!!.getSerializableExtra("param") as com.milavel.medicine.ui.shop.bean.OrderResult).orderSn)
    }

    @Test
    fun prescriptionsAreListed() {
        UserTestEnv.login(server)
        val activity = Robolectric.buildActivity(MyRecipeActivity::class.java).setup().get()
        assertTrue(UserTestEnv.waitFor { (UserTestEnv.list(activity)?.count ?: 0) > 0 })
        assertEquals("王建国", (UserTestEnv.list(activity)!!.getItem(0) as RecipeBean).doctor_name)
    }
}
