/*
 * Robolectric UI tests that drive the institution, novel-product and merchant screens against a
 * StubServer, then check both the server's tables and what the screens draw. Each test logs a user
 * in before it runs; many then rewrite that user's row so the Me tab offers shop tools, and click
 * through to the real activities. The helpers lay out the decor view and RecyclerViews at a fixed
 * 1080×20000 size so that rows far down a list are bound. They poll with waitFor or waitListed
 * until asynchronous loads settle, and reach dialogs through ShadowDialog's latest dialog. Server
 * rows must be changed before the screen that reads them is hosted.
 */
package com.milavel.medicine.ui.institution

import android.app.Activity
import android.app.DatePickerDialog
import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.ImageButton
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.google.gson.JsonObject
import com.milavel.base.config.AccountHelper
import com.milavel.base.view.PicturesPreviewer
import com.milavel.medicine.R
import com.milavel.medicine.WebActivity
import com.milavel.medicine.main.tabs.MeTabFragment
import com.milavel.medicine.net.VRetrofit
import com.milavel.medicine.ui.ContentKit
import com.milavel.medicine.ui.ContentKit.allViews
import com.milavel.medicine.ui.ContentKit.dialogViews
import com.milavel.medicine.ui.ContentKit.drawnRow
import com.milavel.medicine.ui.ContentKit.form
import com.milavel.medicine.ui.ContentKit.idle
import com.milavel.medicine.ui.ContentKit.layOutScreen
import com.milavel.medicine.ui.ContentKit.mine
import com.milavel.medicine.ui.ContentKit.next
import com.milavel.medicine.ui.ContentKit.onScreen
import com.milavel.medicine.ui.ContentKit.open
import com.milavel.medicine.ui.ContentKit.pickPicture
import com.milavel.medicine.ui.ContentKit.pickRegion
import com.milavel.medicine.ui.ContentKit.started
import com.milavel.medicine.ui.ContentKit.tap
import com.milavel.medicine.ui.ContentKit.toast
import com.milavel.medicine.ui.ContentKit.type
import com.milavel.medicine.ui.ContentKit.views
import com.milavel.medicine.ui.ContentKit.waitFor
import com.milavel.medicine.ui.account.activity.SmsLoginActivity
import com.milavel.medicine.ui.institution.activity.InstitutionActivity
import com.milavel.medicine.ui.institution.activity.InstitutionBillActivity
import com.milavel.medicine.ui.institution.activity.InstitutionDetailActivity
import com.milavel.medicine.ui.institution.activity.InstitutionEnterActivity
import com.milavel.medicine.ui.institution.activity.InstitutionGoodAddActivity
import com.milavel.medicine.ui.institution.activity.InstitutionGoodManageActivity
import com.milavel.medicine.ui.institution.activity.InstitutionOrderActivity
import com.milavel.medicine.ui.institution.activity.InstitutionProjectAddActivity
import com.milavel.medicine.ui.institution.activity.NewsGoodActivity
import com.milavel.medicine.ui.shop.activity.DrugDetailActivity
import com.milavel.stub.server.StubServer
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.junit.Rule

/** Featured institutions, novel products and merchant onboarding and shop management. */
@RunWith(RobolectricTestRunner::class)
class InstitutionTest {

    /**
     * Holds the PNG bytes, decoded once and handed to pickPicture whenever a form needs an image.
     */
    companion object {
        /** An 8x8 PNG. */
        private val PNG = java.util.Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAgAAAAICAIAAABLbSncAAAAEUlEQVR42mPwmnACK2IYWhIAtaBogZzOsUIAAAAASUVORK5CYII=")
    }

    /**
     * The annotation targets the getter because JUnit reads rules from public members, and a
     * Kotlin property's backing field is private.
     */
    @get:Rule
    val fresh = ContentKit.Fresh()

    /**
     * A getter rather than a stored value, so every access reads whatever ContentKit.server holds
     * at that moment.
     */
    private val server: StubServer get() = ContentKit.server
    /**
     * Set before each test, and set again by tests that log in a second account, so that
     * merchantMeTab promotes whichever account logged in last.
     */
    private lateinit var userId: String

    @Before
    fun login() {
        // The !! fails the setup at once if the login result carries no id.
        userId = ContentKit.loginUser().id!!
    }

    /** The logged-in account made a signed shop's (member 1) by the back office, an institution (4) or a merchant (3); the Me tab it sees. */
    private fun merchantMeTab(type: Int = 4): FragmentActivity {
        // the back office approves the shop
        server.update("users", "id", userId, mapOf("member_type" to type, "member_id" to 1, "sign_status" to 1))
        // Hosted only after the update, so the fragment loads the promoted membership rather than
        // the plain buyer's.
        return ContentKit.host(MeTabFragment())
    }

    /** Clicks [id] on the Me tab once its account data is in, and builds the screen the app started. */
    private fun <T : Activity> openFromMe(me: Activity, id: Int, cls: Class<T>): T {
        // The click is repeated on every poll because a click made before the account data arrives
        // starts nothing. peekNextStartedActivity leaves the intent in the queue for next to take.
        waitFor("account loaded") { me.findViewById<View>(id).performClick(); shadowOf(me).peekNextStartedActivity() != null }
        // Builds the queued screen as cls; a different activity at the head of the queue does not
        // match cls.
        return next(me, cls)
    }

    /** Pulls the shown lists down, as a user does when a list came back stale or empty. */
    private fun Activity.pullToRefresh() {
        // Collects fragments depth first, each parent before its children, so lists nested inside
        // pager pages are reached.
        fun all(fm: androidx.fragment.app.FragmentManager): List<androidx.fragment.app.Fragment> =
            fm.fragments.flatMap { listOf(it) + all(it.childFragmentManager) }
        // The cast requires a FragmentActivity. Only resumed recycler fragments are refreshed, so
        // pages that are not on screen start no extra loads.
        all((this as FragmentActivity).supportFragmentManager).filterIsInstance<com.milavel.base.basic.BaseRecyclerFragment<*, *>>()
            .filter { it.isResumed }.forEach { it.onRefreshing() }
    }

    /** Waits for [cond] on [a]'s lists, pulling them down now and then (two loads racing can leave one empty). */
    private fun waitListed(a: Activity, what: String, cond: () -> Boolean) {
        // The deadline is ten seconds of wall-clock time, not a number of polls.
        val end = System.currentTimeMillis() + 10000
        var n = 0
        // Lays the screen out before each check, so that rows bound from newly arrived data are
        // counted.
        while (!run { a.layout(); cond() } && System.currentTimeMillis() < end) {
            idle()
            Thread.sleep(20)
            // Pulls every 50 polls. At 20 ms of sleep per poll, that is at most once per second of
            // sleeping.
            if (++n % 50 == 0) a.pullToRefresh()
        }
        // Checks once more after the deadline, so a condition that came true during the last idle
        // still passes.
        assertTrue(what, run { a.layout(); cond() })
    }

    /** The list among [a]'s lists whose rows show exactly [titles] under [id]. */
    private fun listShowing(a: Activity, id: Int, titles: List<String>): RecyclerView {
        // Both sides are sorted, so row order does not matter, but an extra or duplicate title
        // fails. Rows without the id, such as headers, are dropped by mapNotNull.
        val shows = { rv: RecyclerView -> rv.rows().mapNotNull { it.text(id) }.sorted() == titles.sorted() }
        // Only lists that are shown count, so a pager page that is hidden and holds the same rows
        // cannot satisfy the wait.
        waitListed(a, "listed: $titles") { a.allViews().filterIsInstance<RecyclerView>().any { it.isShown && shows(it) } }
        // Looks the list up again, because waitListed returns nothing.
        return a.allViews().filterIsInstance<RecyclerView>().first { it.isShown && shows(it) }
    }

    /**
     * Idles after the click, so the toast or request the click starts is processed before the
     * caller asserts on it.
     */
    private fun dialogClick(id: Int) { ShadowDialog.getLatestDialog().findViewById<View>(id).performClick(); idle() }

    /**
     * Sets the text only. Nothing runs until the next click on the dialog.
     */
    private fun dialogType(id: Int, text: String) = ShadowDialog.getLatestDialog().findViewById<EditText>(id).setText(text)

    /** The add button of a screen's top bar (its last image button). */
    private fun Activity.topBarAdd() = allViews().filterIsInstance<ImageButton>().last().performClick()

    /**
     * The exact 1080 width and the 20000 px height are enough for a RecyclerView to bind every row
     * of these short lists. A row past 20000 px would not be bound.
     */
    private fun RecyclerView.rows(): List<View> {
        measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY))
        layout(0, 0, 1080, 20000)
        // After the layout the children are the bound rows, in layout order, header rows included.
        return (0 until childCount).map { getChildAt(it) }
    }

    /** Measures and lays out the whole screen (pagers make their pages then). */
    private fun Activity.layout() {
        // The same fixed size as rows(), applied to the whole window, so pagers and nested lists
        // inside it are sized too.
        val d = window.decorView
        d.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY))
        d.layout(0, 0, 1080, 20000)
    }

    /**
     * Null when the view has no TextView with that id, which callers use to skip header rows.
     */
    private fun View.text(id: Int): String? = findViewById<TextView>(id)?.text?.toString()

    /**
     * Matches the full text of any TextView in the row's subtree, not a substring.
     */
    private fun View.row(text: String): Boolean = views(this).any { it is TextView && it.text.toString() == text }

    /** Submits an onboarding or add screen's form. */
    private fun Activity.commit() {
        // The onboarding and both add screens share the bt_commit id, so one helper serves them
        // all.
        findViewById<View>(R.id.bt_commit).performClick()
        idle()
    }

    /**
     * Reads the goods table afresh on each call, so results reflect writes made earlier in the
     * test.
     */
    private fun goodsNames(where: (JsonObject) -> Boolean) =
        server.rows("goods").filter(where).map { it.get("name").asString }

    @Test
    fun featuredInstitutionShowsItsGoodsAndProjects() {
        val a = next(ContentKit.tapHomeTile("特色机构"), InstitutionActivity::class.java)
        // The first RecyclerView on the screen is taken to be the institution list.
        val list = a.allViews().filterIsInstance<RecyclerView>().first()
        val hospital = server.rows("hospitals")[0]
        // The text passed with the row is checked by tap along with the view it taps.
        tap(list.drawnRow(hospital.get("name").asString), hospital.get("name").asString)
        val next = started(a, InstitutionDetailActivity::class.java)
        // A featured institution passes its plain id, unlike the shop link below, which appends
        // "|newGood".
        assertEquals(hospital.get("id").asString, next.getStringExtra("hospitalId"))
        val d = open(InstitutionDetailActivity::class.java, next)
        waitFor("detail shown") { d.findViewById<TextView>(R.id.hospitalName).text.toString() == hospital.get("name").asString }
        // The pager has exactly two pages: goods first, then projects.
        assertEquals(listOf("精选商品", "健康项目"), d.findViewById<ViewPager>(R.id.viewPager).let { p -> (0 until p.adapter!!.count).map { p.adapter!!.getPageTitle(it).toString() } })
        // The goods tab: the goods the institution shares.
        val own = goodsNames { it.get("hospital_id").asString == hospital.get("id").asString }
        val titles = { rv: RecyclerView -> rv.rows().mapNotNull { it.text(R.id.tv_title) }.sorted() }
        // Lays out inside the poll, because the pager only creates its pages when it is laid out.
        waitFor("goods listed") { d.layout(); d.allViews().filterIsInstance<RecyclerView>().any { titles(it) == own.sorted() } }
        val goods = d.allViews().filterIsInstance<RecyclerView>().first { titles(it) == own.sorted() }
        goods.rows()[0].performClick()
        // The product screen's param ends with "|" followed by the institution id, the same form
        // the add test uses for "id|1".
        val drug = started(d, DrugDetailActivity::class.java).getStringExtra("param")!!
        assertTrue(drug, drug.endsWith("|" + hospital.get("id").asString))
    }

    @Test
    fun novelProductsLeadToTheShopAndToOnboardingBehindALogin() {
        val a = next(ContentKit.tapHomeTile("新奇特品"), NewsGoodActivity::class.java)
        val list = a.allViews().filterIsInstance<RecyclerView>().first()
        // Compared in order, not sorted, so the list must keep the server's order of flagged
        // goods.
        val all = goodsNames { it.get("flag").asString == "1" }
        waitFor("products listed") { list.rows().mapNotNull { it.text(R.id.tv_title) } == all }
        // The shop link of a product opens that shop's institution page with its new goods only.
        tap(list.drawnRow(all[1]).findViewById(R.id.tv_into), null)
        val next = started(a, InstitutionDetailActivity::class.java)
        val shopId = server.rows("goods")[0].getAsJsonObject("shop").get("id").asString
        // A shop link passes the shop id joined to "newGood" by "|", and the detail screen then
        // builds a single page instead of two tabs.
        assertEquals("$shopId|newGood", next.getStringExtra("hospitalId"))
        val d = open(InstitutionDetailActivity::class.java, next)
        assertEquals(1, d.findViewById<ViewPager>(R.id.viewPager).adapter!!.count)
        // Onboarding asks for a login first.
        AccountHelper.clearUserCache()
        a.findViewById<View>(R.id.bt_enter).performClick()
        assertEquals("请先登录", toast())
        started(a, SmsLoginActivity::class.java)
    }

    @Test
    fun merchantOnboardingChecksItsFormThenRegistersAndOffersSigning() {
        val news = open(NewsGoodActivity::class.java)
        news.findViewById<View>(R.id.bt_enter).performClick()
        val a = next(news, InstitutionEnterActivity::class.java)
        assertEquals("商家入驻", a.findViewById<QMUITopBarLayout>(R.id.topbar).titleView!!.text.toString())
        // Each commit on an incomplete form yields only the next missing field's toast, so the
        // fields are filled in the order the screen checks them.
        a.commit()
        assertEquals("请输入商家名称", toast())
        a.type(R.id.et_shop_name, "康宁小店")
        // A 7-digit mobile number is refused for its format, and the 11-digit number below is
        // accepted.
        a.type(R.id.et_mobile, "1380000")
        a.commit()
        assertEquals("手机号格式不正确", toast())
        a.type(R.id.et_mobile, "13800001111")
        a.commit()
        assertEquals("请选择所属行业", toast())
        // The industries come from the stand-in.
        val industry = server.rows("labels").first { it.get("kind").asString == "industry" }.get("name").asString
        // A loading tip may be the dialog shown last: wait for the one that lists the industries.
        fun industries() = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.let { dialogViews().filterIsInstance<RecyclerView>().firstOrNull() }
        // Taps the industry field only when no dialog that is showing holds a list. A single tap
        // could land while a loading dialog is the latest one.
        waitFor("industries loaded") { (industries() ?: run { a.findViewById<View>(R.id.tv_industry).performClick(); industries() }) != null }
        // The rows are laid out at the fixed size, so the wanted industry is bound even if it sits
        // far down the list.
        val rows = industries()!!.rows()
        rows.first { it.row(industry) }.performClick()
        assertEquals(industry, a.findViewById<TextView>(R.id.tv_industry).text.toString())
        a.commit()
        assertEquals("请输入营业执照号", toast())
        a.type(R.id.et_code, "91110000000000000X")
        a.type(R.id.et_name, "张老板")
        a.commit()
        assertEquals("请选择城市", toast())
        a.findViewById<View>(R.id.et_city).performClick()
        pickRegion()
        assertEquals("北京市", a.findViewById<TextView>(R.id.et_city).text.toString())
        a.commit()
        assertEquals("请上传营业执照", toast())
        a.findViewById<View>(R.id.iv_img).performClick()
        // The licence image is checked last, so the request is only sent once every earlier field
        // is valid.
        pickPicture(a, PNG)
        a.commit()
        // Polled, because the upload and the apply request both finish asynchronously.
        waitFor("registered") { server.rows("institution_applies").any { it.get("uid").asString == userId } }
        val row = server.rows("institution_applies").first { it.get("uid").asString == userId }
        assertEquals("康宁小店", row.get("shop_name").asString)
        assertEquals(industry, row.get("industry").asString)
        assertEquals("北京市", row.get("city").asString)
        assertEquals("1", row.get("flag").asString)
        // The stored image is a URL under the server's upload path, so the picture was uploaded
        // before the application was saved.
        assertTrue(row.get("business_img").asString, row.get("business_img").asString.startsWith(server.baseUrl() + "/upload/"))
        // The success prompt offers signing: its page comes from the stand-in.
        waitFor("success prompt") { dialogViews().any { it is TextView && it.text.toString() == "入驻成功！" } }
        dialogViews().first { it is TextView && it.text.toString() == "去签约" }.performClick()
        // What the form's pickers started before stands in the queue ahead of the signing page.
        var signing: Intent? = null
        waitFor("signing page") {
            // nextStartedActivity takes each intent out of the queue. Intents that came before the
            // web page, such as those from the pickers, are thrown away. signing keeps its value
            // once found, so a later poll does not drain past it.
            signing = signing ?: generateSequence { shadowOf(a).nextStartedActivity }.firstOrNull { it.component?.className == WebActivity::class.java.name }
            signing != null
        }
        val web = signing!!.getSerializableExtra("param") as WebActivity.Params
        // The page's URL must be the one stored in the config row named "sign".
        assertEquals(server.rows("config").first { it.get("_name").asString == "sign" }.get("url").asString, web.url)
    }

    /** A shop's merchant manages its shop's goods (the seeded ones and those it added, as many as 商品数); buyers see a seeded one's new price, and not one taken off. */
    @Test
    fun merchantEditsPricesAndStockAndTakesGoodsOffTheShelf() {
        for ((name, price) in listOf("维C片" to "30.00", "钙片" to "40.00")) {
            // Two goods are added for shop 1 through the API before the account becomes a
            // merchant.
            assertEquals(200, runBlocking { VRetrofit.service.institutionGoodAdd(form("hospital_id" to "1", "name" to name, "price" to price, "stocks" to "100")) }.code)
        }
        val shop = goodsNames { it.get("hospital_id").asString == "1" && it.get("type").asString == "1" }
        // Six goods of type 1 in shop 1 is the count the Me tab must show.
        assertEquals(6, shop.size)
        val me = merchantMeTab(type = 3)
        waitFor("商品数 shown") { me.findViewById<TextView>(R.id.tvPerson).text.toString() == "${shop.size}" }
        val m = openFromMe(me, R.id.tv_shop_good, InstitutionGoodManageActivity::class.java)
        // The manage screen receives shop "1" with kind 1, while the project entry passes kind 2.
        assertEquals(InstitutionGoodManageActivity.Params("1", 1), m.intent.getSerializableExtra("param"))
        var list = listShowing(m, R.id.tvTitle, shop)
        // A new price for a seeded item, through its row's button and the dialog; an empty one is refused.
        tap(list.drawnRow("感冒灵颗粒").findViewById(R.id.tvState), "编辑")
        // Confirming with an empty price is refused with a toast, and nothing is saved.
        dialogClick(R.id.tvSure)
        assertEquals("请输入价格", toast())
        dialogType(R.id.etPrice, "25.50")
        dialogClick(R.id.tvSure)
        // Goods row "1" is the item whose button was tapped, and its price is saved as the typed
        // string.
        waitFor("price saved") { goods("1").get("price").asString == "25.50" }
        // The manage list shows the full-width "￥" prefix before the price as typed.
        waitFor("price shown") { list.rows().any { it.text(R.id.tvTitle) == "感冒灵颗粒" && it.text(R.id.tvPrice) == "￥25.50" } }
        // Discount and stock for all of them; both are required.
        m.findViewById<View>(R.id.tvAll).performClick()
        m.findViewById<View>(R.id.tvInto).performClick()
        idle()
        // Discount is checked before stock: the first empty confirm reports the discount, and the
        // second reports the stock.
        dialogClick(R.id.tvSure)
        assertEquals("请输入折扣", toast())
        dialogType(R.id.etDiscount, "8")
        dialogClick(R.id.tvSure)
        assertEquals("请输入库存", toast())
        dialogType(R.id.etCount, "60")
        dialogClick(R.id.tvSure)
        val shopGoods = { server.rows("goods").filter { it.get("hospital_id").asString == "1" && it.get("type").asString == "1" } }
        // Every type-1 goods of shop 1 gets discount 8 and stock 60, including the two added
        // through the API.
        waitFor("batch saved") { shopGoods().all { it.get("discount")?.asString == "8" && it.get("stocks").asString == "60" } }
        // Only rows with a title are checked, so the header does not fail the match.
        waitFor("reloaded") { list.rows().filter { it.text(R.id.tvTitle) != null }.all { it.text(R.id.tvCount)?.startsWith("库存60") == true } }
        // A seeded item off the shelf, picked on its row, after the confirmation.
        tap(list.drawnRow("电子血压计").findViewById(R.id.ivSelect), null)
        tap(m.findViewById(R.id.tvInto1), "批量下架")
        dialogClick(R.id.tvSure)
        // A release_status of "2" is how the server marks the item off the shelf.
        waitFor("taken off") { goods("4").get("release_status").asString == "2" }
        waitFor("gone from the on-sale list") { list.rows().none { it.text(R.id.tvTitle) == "电子血压计" } }
        // The second tab lists goods that are off the shelf, and their button offers to put them
        // back on sale.
        m.findViewById<TabLayout>(R.id.tab_layout).getTabAt(1)!!.select()
        idle()
        list = listShowing(m, R.id.tvTitle, listOf("电子血压计"))
        assertEquals("上架", list.rows()[0].text(R.id.tvState))
        // Another shop's goods stay out of its reach.
        runBlocking { VRetrofit.service.institutionGoodPrice(form("goods_id" to "3", "new_price" to "1.00")) }
        assertEquals("39.00", goods("3").get("price").asString)
        // A buyer sees the new price on the shop's page, without the item taken off, which cannot be ordered.
        ContentKit.loginUser()
        // The buyer's page lists only goods of shop 1 whose release_status is "1".
        val page = listShowing(shopPage(), R.id.tv_title, goodsNames { it.get("hospital_id").asString == "1" && it.get("release_status").asString == "1" })
        // The buyer's page uses the "¥" sign, unlike the manage list's full-width "￥".
        assertEquals("¥25.50", page.rows().first { it.text(R.id.tv_title) == "感冒灵颗粒" }.text(R.id.tv_real))
        // Ordering the removed goods 4 directly answers 10004 rather than 200.
        assertEquals(10004, runBlocking { VRetrofit.service.confirmOrder(form("type" to "2", "typeId" to "4", "num" to "1")) }.code)
    }

    /**
     * Throws if no goods row has that id.
     */
    private fun goods(id: String) = server.rows("goods").first { it.get("id").asString == id }

    /** Shop 1's page as buyers open it. */
    private fun shopPage() = open(InstitutionDetailActivity::class.java,
        Intent(RuntimeEnvironment.getApplication(), InstitutionDetailActivity::class.java).putExtra("hospitalId", "1"))

    /** Fills the first spec row of an add screen. */
    private fun Activity.firstSpec(original: String, price: String, stock: String) {
        // Requires the spec list to have at least one row as soon as the screen opens.
        val row = findViewById<RecyclerView>(R.id.recyclerSpec).rows()[0]
        row.findViewById<EditText>(R.id.etOldPrice).setText(original)
        row.findViewById<EditText>(R.id.etPrice).setText(price)
        row.findViewById<EditText>(R.id.etCount).setText(stock)
    }

    /** Picks the main picture and one detail picture of an add screen. */
    private fun Activity.pictures() {
        // Opens the main picture first. The detail previewer's "+" tile then adds one picture, so
        // paths holds exactly one.
        findViewById<View>(R.id.ivImg).performClick()
        pickPicture(this, PNG)
        views(findViewById<PicturesPreviewer>(R.id.picLayoutDetail)).first { it is TextView && it.text.toString() == "+" }.performClick()
        pickPicture(this, PNG)
        assertEquals(1, findViewById<PicturesPreviewer>(R.id.picLayoutDetail).paths.size)
    }

    /** Swipes the page until [v] is in view, as a user scrolls to it. */
    private fun <T : View> T.scrolledTo(): T {
        // Lays the screen out first, so that width and height are set before the rectangle is
        // requested. The immediate flag scrolls the parents without animation.
        layOutScreen()
        requestRectangleOnScreen(android.graphics.Rect(0, 0, width, height), true)
        return this
    }

    /** An item added with two specs is goods buyers can order, each spec with its own price and stock, the other spec its choice. */
    @Test
    fun merchantAddsAGoodsItem() {
        // Type 4 by default, the institution kind.
        val me = merchantMeTab()
        val m = openFromMe(me, R.id.tv_shop_good, InstitutionGoodManageActivity::class.java)
        // Relies on the add button being the last ImageButton on the screen.
        m.topBarAdd()
        val a = next(m, InstitutionGoodAddActivity::class.java)
        a.commit()
        assertEquals("请填写商品标题", toast())
        a.type(R.id.etTitle, "深海鱼油")
        a.pictures()
        a.type(R.id.etDesc, "富含欧米伽3")
        a.commit()
        assertEquals("请选择商品类别", toast())
        // The category: a first level and one of its children, from the stand-in.
        val cat = server.rows("labels").first { it.get("kind").asString == "shop_goods" }
        val child = cat.getAsJsonArray("child")[0].asJsonObject
        // Keeps tapping until a dialog is showing, since the categories load asynchronously and an
        // early tap opens nothing.
        waitFor("categories loaded") { tap(a.findViewById<View>(R.id.tvCategory).scrolledTo(), null); ShadowDialog.getLatestDialog()?.isShowing == true }
        // Only the second-level list is tapped, so the asserted "parent-child" text depends on the
        // first level starting on cat.
        ShadowDialog.getLatestDialog().findViewById<RecyclerView>(R.id.recording_second).rows().first { it.row(child.get("name").asString) }.performClick()
        assertEquals(cat.get("name").asString + "-" + child.get("name").asString, a.findViewById<TextView>(R.id.tvCategory).text.toString())
        for ((id, v) in listOf(R.id.etEfficacy to "调节血脂", R.id.etCode to "SC10000000000001", R.id.etNotPerson to "孕妇", R.id.etNetContent to "60粒",
                R.id.etTime to "24个月", R.id.etAddress to "挪威", R.id.etStorageMethod to "阴凉干燥处", R.id.etIngredients to "鱼油、明胶")) a.type(id, v)
        a.commit()
        // Spec values are validated after all the text fields, so the missing original price is
        // reported here.
        assertEquals("请输入销售原价", toast())
        // A second spec row; each row drawn on the page, scrolled to, gets its name, prices and stock.
        tap(a.findViewById<View>(R.id.tvSpec).scrolledTo(), "添加规格")
        val specs = a.findViewById<RecyclerView>(R.id.recyclerSpec)
        for ((i, values) in listOf(listOf("60粒", "199", "159", "300"), listOf("120粒", "359", "289", "100")).withIndex()) {
            // Lays the screen out again on each turn, so the row added by the button is bound as
            // child i before it is scrolled to.
            val row = specs.apply { layOutScreen() }.getChildAt(i).scrolledTo()
            assertTrue("spec row $i drawn", row.onScreen())
            // Each row's values go in order: spec name, original price, price, stock. For example,
            // the first row gets original 199, price 159 and stock 300.
            listOf(R.id.etSpec, R.id.etOldPrice, R.id.etPrice, R.id.etCount).zip(values).forEach { (id, v) -> row.findViewById<EditText>(id).setText(v) }
        }
        tap(a.findViewById(R.id.bt_commit), "提交")
        // Each spec is saved as its own goods row under the same name, so two rows appear.
        waitFor("goods saved") { mine("goods").count { it.get("name").asString == "深海鱼油" } == 2 }
        val saved = mine("goods").filter { it.get("name").asString == "深海鱼油" }
        assertEquals(listOf(listOf("60粒", "159", "199", "300"), listOf("120粒", "289", "359", "100")),
            saved.map { row -> listOf("attribute_value", "price", "original_price", "stocks").map { row.get(it).asString } })
        // Both rows share shop 1, the chosen parent and child category ids, and type 1.
        assertTrue(saved.all { row -> listOf("1", cat.get("id").asString, child.get("id").asString, "1") ==
            listOf("hospital_id", "goods_type_pid", "goods_type_id", "type").map { row.get(it).asString } })
        assertTrue(saved[0].get("thumbnail").asString.startsWith(server.baseUrl() + "/upload/"))
        // The detail picture is stored under the "details[]" form key.
        assertTrue(saved[0].has("details[]"))
        // buyers see the first spec at its price, the other one as its choice
        val first = runBlocking { VRetrofit.service.getShopDetail(saved[0].get("id").asString) }.data
        assertEquals("159", first.price)
        // The second spec's choice on the first item's detail points to the second saved row's id.
        assertEquals(saved[1].get("id").asString, first.goodsAttributeList.single { it.value == "120粒" }.goods_id)
        waitFor("success dialog") { ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.tvBack) != null }
        dialogClick(R.id.tvBack)
        // Tapping the success dialog's back button finishes the add screen.
        assertTrue(a.isFinishing)
        // Its product page, as the shop's page opens it, shows the shop's card; 进店 opens shop 1's page of new goods.
        val drug = open(DrugDetailActivity::class.java, Intent(RuntimeEnvironment.getApplication(), DrugDetailActivity::class.java).putExtra("param", saved[0].get("id").asString + "|1"))
        waitFor("shop card shown") { drug.findViewById<View>(R.id.clShop).isShown }
        assertEquals(server.rows("hospitals")[0].get("medical_name").asString, drug.findViewById<TextView>(R.id.tvShopName).text.toString())
        tap(drug.findViewById<View>(R.id.clShop).scrolledTo(), "进店 >")
        // The shop card's button passes shop 1 joined to "newGood".
        assertEquals("1|newGood", started(drug, InstitutionDetailActivity::class.java).getStringExtra("hospitalId"))
    }

    @Test
    fun institutionAddsAHealthProject() {
        val me = merchantMeTab()
        val m = openFromMe(me, R.id.tv_institution_project, InstitutionGoodManageActivity::class.java)
        // Kind 2 makes the same manage screen list projects rather than goods.
        assertEquals(InstitutionGoodManageActivity.Params("1", 2), m.intent.getSerializableExtra("param"))
        // Goods management with type 2: 项目管理 lists the shop's seeded projects, and not its goods.
        val seeded = goodsNames { it.get("hospital_id").asString == "1" && it.get("type").asString == "2" }
        // The seeded projects are asserted in server order before the list is checked, which
        // ignores order.
        assertEquals(listOf("慢病调理套餐", "中医体质调理疗程", "骨关节康复理疗"), seeded)
        listShowing(m, R.id.tvTitle, seeded)
        m.topBarAdd()
        val a = next(m, InstitutionProjectAddActivity::class.java)
        a.commit()
        assertEquals("请填写项目标题", toast())
        a.type(R.id.etTitle, "中医体质调理")
        a.pictures()
        a.type(R.id.etDesc, "九种体质辨识与调理")
        a.commit()
        // The suitable-group field is checked after the description, and the spec is not reported
        // until later.
        assertEquals("请填写适宜人群", toast())
        a.type(R.id.etSuitable, "亚健康人群")
        a.type(R.id.etTime, "3个月")
        // Enters original 1200, price 980 and stock 20.
        a.firstSpec("1200", "980", "20")
        a.commit()
        waitFor("project saved") { mine("goods").any { it.get("name").asString == "中医体质调理" } }
        val row = mine("goods").first { it.get("name").asString == "中医体质调理" }
        // The suitable group is saved as yes_grp and the period as server_week, and type 2 marks
        // the row as a project.
        assertEquals(listOf("1", "亚健康人群", "3个月", "980", "1200", "20", "2"),
            listOf("hospital_id", "yes_grp", "server_week", "price", "original_price", "stocks", "type").map { row.get(it).asString })
        waitFor("success dialog") { ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.tvBack) != null }
        dialogClick(R.id.tvBack)
        assertTrue(a.isFinishing)
        // The manage list, reached again after the add screen closes, must show the seeded
        // projects plus the new one.
        listShowing(m, R.id.tvTitle, seeded + "中医体质调理")
        // The shop's page lists it under 健康项目 (goods type 50).
        val projects = goodsNames { it.get("hospital_id").asString == "1" && it.get("type_id").asString == "50" }
        assertTrue(projects.contains("中医体质调理"))
        val shop = shopPage()
        // The second tab of the shop page holds its projects.
        shop.findViewById<TabLayout>(R.id.tab_nav).getTabAt(1)!!.select()
        listShowing(shop, R.id.tv_title, projects)
    }

    @Test
    fun merchantShipsAPaidOrder() {
        // A buyer orders a product of shop 1; the back office marks it paid.
        assertEquals(200, runBlocking { VRetrofit.service.addAddress(form("name" to "张三", "phone" to "13800000000", "province" to "北京", "city" to "北京市",
            "county" to "东城区", "address" to "健康路1号", "isDefault" to "1")) }.code)
        runBlocking { VRetrofit.service.addCart("1", "1", "") }
        // The buyer's first cart row is the one just added.
        val cartId = mine("cart").first().get("id").asString
        val sn = runBlocking { VRetrofit.service.commitOrder(form("type" to "1", "typeId" to cartId)) }.data.orderSn
        // The shop's account ships it once paid: the payment service marks it paid.
        userId = ContentKit.loginUser().id!!
        val me = merchantMeTab()
        fun send() = runBlocking { VRetrofit.service.institutionOrderSend(form("order_sn" to sn, "company" to "快递", "code" to "1")) }
        // Shipping before the order is marked paid answers 10004.
        assertEquals(10004, send().code)
        // A status of "2" marks the order paid.
        server.update("orders", "order_sn", sn, mapOf("status" to "2"))
        val o = openFromMe(me, R.id.tv_shop_order, InstitutionOrderActivity::class.java)
        // The order screen receives the shop id as a plain string.
        assertEquals("1", o.intent.getStringExtra("param"))
        waitListed(o, "order listed") { o.allViews().any { it is TextView && it.isShown && it.text.toString() == "去发货" } }
        o.allViews().first { it is TextView && it.isShown && it.text.toString() == "去发货" }.performClick()
        // Kept in send because the company picker then becomes the latest dialog, so the later
        // steps go through send and not dialogClick.
        waitFor("send dialog") { ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.etCode) != null }
        val send = ShadowDialog.getLatestDialog()
        dialogClick(R.id.tvSure)
        assertEquals("请选择快递名称", toast())
        val company = server.rows("labels").first { it.get("kind").asString == "delivery" }.get("name").asString
        send.findViewById<View>(R.id.tvName).performClick()
        idle()
        // The company picker's rows are laid out at the fixed size so the wanted company is bound.
        dialogViews().filterIsInstance<RecyclerView>().first().rows().first { it.row(company) }.performClick()
        idle()
        assertEquals(company, send.findViewById<TextView>(R.id.tvName).text.toString())
        // Clicked without an idle, so the toast is read right after the click.
        send.findViewById<View>(R.id.tvSure).performClick()
        assertEquals("请输入快递单号", toast())
        send.findViewById<EditText>(R.id.etCode).setText("SF1234567890")
        send.findViewById<View>(R.id.tvSure).performClick()
        waitFor("shipped") { toast() == "发货成功" }
        val order = server.rows("orders").first { it.get("order_sn").asString == sn }
        // Shipping sets status "3" and stores the company and tracking code.
        assertEquals(listOf("3", company, "SF1234567890"), listOf("status", "company", "code").map { order.get(it).asString })
        // another shop cannot ship it
        server.update("orders", "order_sn", sn, mapOf("status" to "2"))
        // Moving the account to shop 2 while the order is paid again shows that only the order's
        // own shop can ship it.
        server.update("users", "id", userId, mapOf("member_id" to 2))
        assertEquals(10004, send().code)
    }

    /** An order of the logged-in buyer for one of goods [goodsId], paid at [payTime] (seconds) as the payment service marks it; [refund] "3" refunded. */
    private fun paidOrder(goodsId: String, payTime: Long, refund: String = "0") {
        runBlocking { VRetrofit.service.addCart(goodsId, "1", "") }
        val cartId = mine("cart").first().get("id").asString
        val sn = runBlocking { VRetrofit.service.commitOrder(form("type" to "1", "typeId" to cartId)) }.data.orderSn
        // Marks the order paid at payTime, which is in seconds, with the given refund flag.
        server.update("orders", "order_sn", sn, mapOf("status" to "2", "payTime" to payTime, "refund" to refund))
    }

    /** The bill of the month picked adds up the shop's orders paid in that month; the platform's commission is on what was not refunded. */
    @Test
    fun merchantBillAddsUpTheShopsOrdersOfTheMonth() {
        ContentKit.addAddress()
        // Calendar months count from 0, so 2 is the third month. Dividing by 1000 turns
        // milliseconds into the seconds payTime expects.
        val march = java.util.GregorianCalendar(2026, 2, 10).timeInMillis / 1000
        paidOrder("1", march)
        // This order's refund flag is "3", so its amount shows as refunded.
        paidOrder("4", march, refund = "3")
        // 40×86400 seconds is forty days earlier, which falls outside the month picked.
        paidOrder("2", march - 40 * 86400)
        // Goods 3 belongs to another shop and is left out of the bill.
        paidOrder("3", march) // another shop's goods
        userId = ContentKit.loginUser().id!!
        val b = openFromMe(merchantMeTab(), R.id.tv_shop_bill, InstitutionBillActivity::class.java)
        waitListed(b, "bill shown") { b.allViews().any { it.id == R.id.tvTime && it.isShown } }
        b.allViews().first { it.id == R.id.tvTime && it.isShown }.performClick()
        idle()
        // The time field opens a platform DatePickerDialog, so the cast holds.
        val picker = ShadowDialog.getLatestDialog() as DatePickerDialog
        // The month index is zero-based here as well. Any day in the month selects the same bill.
        picker.datePicker.updateDate(2026, 2, 15)
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        // Only the two orders of the picked month from this shop are listed.
        val list = listShowing(b, R.id.tvName, listOf("感冒灵颗粒", "电子血压计"))
        // The first row is the header, holding the month and the totals.
        val head = list.rows()[0]
        assertEquals("2026-03", head.text(R.id.tvTime))
        // The figures agree with this breakdown: a total of 214.80 includes 199.00 refunded,
        // leaving 15.80. A commission of 1.58 is a tenth of 15.80, and 15.80 − 1.58 = 14.22
        // receivable.
        assertEquals("账单总额 ￥214.80 \n退款 ￥199.00     平台佣金 ￥1.58 \n实应收 ￥14.22", head.text(R.id.tvPrices))
    }
}
