/*
 * Covers the health service screens: goods lists sorted by price, shop pages, disease plans and
 * their schemes, the auth page's JavaScript bridge, and the account's reports. Each screen is
 * built from the intent that the previous screen started, read through next(cls), which also
 * asserts the target class. Expected values are computed from the same server rows the screens
 * load, so the tests follow the seeded data rather than fixed strings. Lists are never drawn, so
 * rows() measures and lays them out on each call before reading children.
 */
package com.milavel.medicine.ui.healthy

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.milavel.medicine.PDFActivity
import com.milavel.medicine.R
import com.milavel.medicine.config.AndroidInterface
import com.milavel.medicine.net.VRetrofit
import com.milavel.medicine.ui.ContentKit.allViews
import com.milavel.medicine.ui.ContentKit.idle
import com.milavel.medicine.ui.ContentKit.toast
import com.milavel.medicine.ui.ContentKit.views
import com.milavel.medicine.ui.ContentKit.waitFor
import com.milavel.medicine.ui.healthy.activity.EvaluationSubmitActivity
import com.milavel.medicine.ui.healthy.activity.HealthDiseaseDetailActivity
import com.milavel.medicine.ui.healthy.activity.HealthDiseaseSchemeActivity
import com.milavel.medicine.ui.healthy.activity.HealthInstitutionDiseaseActivity
import com.milavel.medicine.ui.healthy.activity.HealthyAuthActivity
import com.milavel.medicine.ui.healthy.activity.HealthyExamActivity
import com.milavel.medicine.ui.healthy.activity.HealthyExamShopDetailActivity
import com.milavel.medicine.ui.healthy.activity.HealthyManageActivity
import com.milavel.medicine.ui.healthy.activity.MyHealthyDetailActivity
import com.milavel.medicine.ui.healthy.activity.MyHealthyManageActivity
import com.milavel.medicine.ui.healthy.activity.Params
import com.milavel.medicine.ui.medicalrecords.activity.SelfMedicalRecordsActivity
import com.milavel.medicine.ui.shop.activity.DrugDetailActivity
import com.milavel.medicine.ui.shop.bean.DrugBean
import com.milavel.medicine.ui.shop.bean.OrderConfirm
import com.milavel.stub.server.StubServer
import kotlinx.coroutines.runBlocking
import okhttp3.MultipartBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.junit.Rule
import com.milavel.medicine.ui.ContentKit

/** Health services, disease plans, the platform's auth page and my health reports. */
@RunWith(RobolectricTestRunner::class)
class HealthServicesTest {

    /**
     * The session is logged in before each test, so screens that need an account load directly.
     */
    @get:Rule
    val fresh = ContentKit.Fresh(login = true)

    /**
     * A getter rather than a field, so each access reads ContentKit.server as it currently is for
     * the running test.
     */
    private val server: StubServer get() = ContentKit.server
    private val app: Application = RuntimeEnvironment.getApplication()

    /** Lays the list out tall enough for all its rows. */
    private fun RecyclerView.layoutAll() {
        // An exact 1080 by 20000 spec makes the recycler bind enough rows for every item these
        // lists hold at once.
        measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY))
        layout(0, 0, 1080, 20000)
    }

    /** The row views of a list (its direct children), laid out. */
    private fun RecyclerView.rows(): List<View> {
        layoutAll()
        // Only the attached children are returned, so header and footer rows are included, and
        // callers filter them by tv_title.
        return (0 until childCount).map { getChildAt(it) }
    }

    /**
     * Returns null when the row has no such view, which is how header rows drop out of the
     * mapNotNull calls.
     */
    private fun View.text(id: Int): String? = findViewById<TextView>(id)?.text?.toString()

    /**
     * Takes the first RecyclerView in a depth-first walk of the activity's views.
     */
    private fun Activity.list(): RecyclerView = allViews().filterIsInstance<RecyclerView>().first()

    /**
     * Consumes the next started intent, fails if it targets another class, and returns it for
     * building that screen.
     */
    private fun Activity.next(cls: Class<*>): Intent {
        val next = shadowOf(this).nextStartedActivity
        assertEquals(cls.name, next.component!!.className)
        return next
    }

    @Test
    fun checkUpsSortByPriceAndTheShopLinkOpensTheShopsGoods() {
        // The home9 marker selects the check-up list; only goods whose medical field is 1 should
        // appear.
        val intent = Intent(app, HealthyExamActivity::class.java).putExtra("param", "home9")
        val a = Robolectric.buildActivity(HealthyExamActivity::class.java, intent).setup().get()
        val list = a.list()
        // check-ups only: the goods of medical institutions
        val goods = server.rows("goods").filter { it.get("medical")?.asString == "1" }
        // Only rows with a title are counted, so the price-sort header row is left out.
        waitFor("goods listed") { list.rows().count { it.text(R.id.tv_title) != null } == goods.size }
        // The price column sorts ascending on the first tap, descending on the second; each tap
        // waits for its own answer.
        val byPrice = goods.sortedByDescending { it.get("price").asString.toDouble() }.map { it.get("name").asString }
        // byPrice is descending, so the first tap expects it reversed. With prices 10, 30 and 20,
        // byPrice is [30, 20, 10], the first tap expects [10, 20, 30], and the second tap expects
        // [30, 20, 10].
        for (expected in listOf(byPrice.reversed(), byPrice)) {
            // The price button sits in the list's first row, the header; it is looked up again
            // each time because a reload can rebind it.
            ContentKit.tap(list.rows().first().findViewById(R.id.bt_price), "价格")
            // Each tap's result is awaited before the next tap, so the two answers cannot
            // interleave.
            waitFor("sorted by price: $expected") { list.rows().mapNotNull { it.text(R.id.tv_title) } == expected }
        }
        // The shop link of the first row opens that shop with its goods.
        list.rows()[1].findViewById<View>(R.id.tv_into).performClick()
        // rows()[1] is the first goods row after the header; after the descending sort it holds
        // byPrice[0], whose shop name is compared below.
        val next = a.next(HealthyExamShopDetailActivity::class.java)
        // The shop travels as a DrugBean.Shop; its id matches the goods' hospital_id field.
        val shopId = (next.getSerializableExtra("param") as DrugBean.Shop).id
        val shop = Robolectric.buildActivity(HealthyExamShopDetailActivity::class.java, next).setup().get()
        assertEquals(goods.first { it.get("name").asString == byPrice[0] }.getAsJsonObject("shop").get("medical_name").asString,
            shop.findViewById<TextView>(R.id.tvShopName).text.toString())
        val own = server.rows("goods").filter { it.get("hospital_id").asString == shopId }.map { it.get("name").asString }
        val shopList = shop.list()
        // Compared sorted, because only the set of goods is checked here, not their order.
        waitFor("the shop's goods") { shopList.rows().mapNotNull { it.text(R.id.tv_title) }.sorted() == own.sorted() }
        shopList.rows()[0].performClick()
        // The first goods row opens the drug detail screen with a param extra.
        assertTrue(shop.next(DrugDetailActivity::class.java).hasExtra("param"))
    }

    /** Health services (goods type 92 of the shared provider) and health devices (type 94) list the goods of their type. */
    @Test
    fun servicesAndDevicesListTheirGoodsTypes() {
        // Each marker is paired with the goods type_id it must list, and the same activity class
        // serves both.
        for ((marker, type) in listOf("home92" to "92", "home94" to "94")) {
            val a = Robolectric.buildActivity(HealthyExamActivity::class.java, Intent(app, HealthyExamActivity::class.java).putExtra("param", marker)).setup().get()
            // The expected order is the server's row order for that type.
            val expected = server.rows("goods").filter { it.get("type_id").asString == type }.map { it.get("name").asString }
            // Guards against an empty seed, which would make the list comparison pass trivially.
            assertTrue(expected.isNotEmpty())
            waitFor("$marker listed") { a.list().rows().mapNotNull { it.text(R.id.tv_title) } == expected }
        }
    }

    @Test
    fun diseasePlanShowsTheSchemeAndLeadsToItsProduct() {
        val home = Robolectric.buildActivity(HealthInstitutionDiseaseActivity::class.java).setup().get()
        // the disease grid is the institution list's header, shown once the institutions are in
        waitFor("diseases listed") { home.findViewById<RecyclerView>(R.id.recyclerDisease)?.let { (it.adapter?.itemCount ?: 0) > 0 && it.rows().isNotEmpty() } == true }
        // This is the disease grid; clicking its first cell opens the detail for the first
        // diseases row.
        val diseases = home.findViewById<RecyclerView>(R.id.recyclerDisease)
        diseases.rows()[0].performClick()
        val detail = Robolectric.buildActivity(HealthDiseaseDetailActivity::class.java, home.next(HealthDiseaseDetailActivity::class.java)).setup().get()
        val disease = server.rows("diseases")[0]
        // The description page finishes loading: the title and the institutions follow.
        waitFor("page shown") { detail.allViews().any { it is WebView } }
        val web = detail.allViews().filterIsInstance<WebView>().first()
        // The page is never loaded here, so the test calls the screen's own WebViewClient with the
        // disease's detailUrl to trigger what follows a finished load.
        shadowOf(web).webViewClient.onPageFinished(web, disease.get("detailUrl").asString)
        // Runs the main-looper work queued by onPageFinished, which fills the title and the
        // institution list.
        idle()
        assertEquals(disease.get("title").asString, detail.findViewById<TextView>(R.id.tvTitle).text.toString())
        val institutes = detail.findViewById<RecyclerView>(R.id.recyclerInstitute)
        val inst = server.rows("institutions")
        // One row per institutions row, with no header or footer.
        assertEquals(inst.size, institutes.rows().size)
        institutes.rows()[0].performClick()
        val next = detail.next(HealthDiseaseSchemeActivity::class.java)
        // The scheme screen receives the institution's xq_id, and the same value is the id of the
        // schemes row looked up below.
        assertEquals(inst[0].get("xq_id").asString, next.getStringExtra("param"))
        val scheme = Robolectric.buildActivity(HealthDiseaseSchemeActivity::class.java, next).setup().get()
        val row = server.rows("schemes").first { it.get("id").asString == inst[0].get("xq_id").asString }
        // The scheme loads asynchronously; its title is awaited first, and the other fields are
        // then read without waiting.
        waitFor("scheme shown") { scheme.findViewById<TextView>(R.id.tvTitle).text.toString() == row.get("fa_name").asString }
        assertEquals(row.get("treatment").asString, scheme.findViewById<TextView>(R.id.tvTreatment).text.toString())
        // The new_option array is shown as one text, one entry per line.
        assertEquals(row.getAsJsonArray("new_option").joinToString("\n") { it.asString }, scheme.findViewById<TextView>(R.id.tvOption).text.toString())
        scheme.findViewById<View>(R.id.tvPay).performClick()
        // The pay button opens the product named by the scheme's goods_id.
        assertEquals(row.get("goods_id").asString, scheme.next(DrugDetailActivity::class.java).getStringExtra("param"))
    }

    /** The auth page of the second institution (role 2), opened from the institution list. */
    private fun authPage(): HealthyAuthActivity {
        val home = Robolectric.buildActivity(HealthInstitutionDiseaseActivity::class.java).setup().get()
        val list = home.findViewById<RecyclerView>(R.id.recyclerView)
        // The first institution whose role is not 5; clicking it must open the auth page, not
        // another screen.
        val name = server.rows("institutions").first { it.get("role").asInt != 5 }.get("name").asString
        // The row is found by its displayed name, because rows hold nested views and the name can
        // sit at any depth.
        waitFor("institutions listed") { list.rows().any { r -> views(r).any { it is TextView && it.text.toString() == name } } }
        list.rows().first { r -> views(r).any { it is TextView && it.text.toString() == name } }.performClick()
        // Builds the auth screen from the intent that the click started.
        return Robolectric.buildActivity(HealthyAuthActivity::class.java, home.next(HealthyAuthActivity::class.java)).setup().get()
    }

    /**
     * Reads the object the screen registered as the page's JavaScript interface named contact, so
     * tests can call it the way page script would.
     */
    private fun HealthyAuthActivity.bridge() =
        shadowOf(findViewById<WebView>(R.id.webview)).getJavascriptInterface("contact") as AndroidInterface

    @Test
    fun authPageQuestionnaireGoesThroughMyOwnPatient() {
        // My own patient profile, which the patient picker offers.
        val body = MultipartBody.Builder().setType(MultipartBody.FORM).addFormDataPart("name", "本人甲")
            .addFormDataPart("relationType", "1").addFormDataPart("relation", "本人").addFormDataPart("bloodType", "1").build()
        // A 200 code confirms the patient is stored before the picker lists it.
        assertEquals(200, runBlocking { VRetrofit.service.addPatient(body) }.code)
        // last() takes the newest row with this name, in case the seed already holds one.
        val patientId = server.rows("patients").last { it.get("name").asString == "本人甲" }.get("id").asString
        val auth = authPage()
        // With "1" the bridge opens the patient picker; with "0" it shows a toast and closes, as
        // the next test shows.
        auth.bridge().call("1")
        val picker = Robolectric.buildActivity(SelfMedicalRecordsActivity::class.java, auth.next(SelfMedicalRecordsActivity::class.java)).setup().get()
        waitFor("my patient shown") { picker.findViewById<TextView>(R.id.tv_nick).text.toString() == "本人甲" }
        // idle() runs the main-looper work queued by the finish tap, after which the auth screen
        // has started the questionnaire.
        picker.findViewById<View>(R.id.tv_finish).performClick()
        idle()
        val next = auth.next(EvaluationSubmitActivity::class.java)
        // The questionnaire gets the picked patient's id, an empty second field and "1", the same
        // value passed to the bridge.
        assertEquals(Params(patientId, "", "1"), next.getSerializableExtra("param"))
        // The auth page closes once it hands over to the questionnaire.
        assertTrue(auth.isFinishing)
    }

    @Test
    fun authPageWithoutQuestionnaireCloses() {
        val auth = authPage()
        auth.bridge().call("0")
        // With no questionnaire the bridge only shows this toast and finishes the page.
        assertEquals("暂无问卷，请耐心等待!", toast())
        assertTrue(auth.isFinishing)
    }

    /** The account's reports (the back office gave the second to another account); adopting one orders the goods it names. */
    @Test
    fun myReportsOpenTheirDetailAndThePdf() {
        // Switches the session to the account whose uid is u-past, which owns the seeded reports.
        ContentKit.loginPast()
        // Moving report 2 to another uid means the list must drop it, proving the list is filtered
        // by account.
        server.update("reports", "id", "2", mapOf("uid" to "u-other"))
        val manage = Robolectric.buildActivity(HealthyManageActivity::class.java).setup().get()
        manage.clickMyReports()
        val a = Robolectric.buildActivity(MyHealthyManageActivity::class.java, manage.next(MyHealthyManageActivity::class.java)).setup().get()
        val list = a.list()
        val reports = server.rows("reports").filter { it.get("uid").asString == "u-past" }
        // Titles must match in the server's row order.
        waitFor("reports listed") { list.rows().mapNotNull { it.text(R.id.tv_title) } == reports.map { it.get("title").asString } }
        list.rows()[0].performClick()
        val detail = Robolectric.buildActivity(MyHealthyDetailActivity::class.java, a.next(MyHealthyDetailActivity::class.java)).setup().get()
        val r = reports[0]
        // The screen's own fields come after the list of its pushed goods, which reuses some ids.
        val own = { id: Int -> detail.allViews().last { it.id == id } as TextView }
        // own() takes the last view with an id, because the recommended goods rows earlier in the
        // tree reuse the same ids.
        waitFor("detail shown") { own(R.id.tv_title).text.toString() == r.get("title").asString }
        // The price is shown with a yuan sign prefixed to the stored value.
        assertEquals("¥" + r.get("price").asString, own(R.id.tv_money).text.toString())
        assertEquals("一键采纳", own(R.id.bt_right).text.toString())
        // The goods recommended with the report, one row each with its name, attribute, count and price.
        val goods = server.rows("report_goods").filter { it.get("report_id") == r.get("id") }
        // Each direct child of the layout is one recommended goods row, in server order.
        val rows = detail.findViewById<ViewGroup>(R.id.layout).let { l -> (0 until l.childCount).map { l.getChildAt(it) } }
        // The count is shown prefixed with X and the price with the yuan sign.
        assertEquals(goods.map { listOf(it.get("name").asString, it.get("goods_attribute_value").asString, "X" + it.get("num").asString, "¥" + it.get("price").asString) },
            rows.map { row -> listOf(R.id.tv_title, R.id.tv_attr, R.id.tv_count, R.id.tv_price).map { row.text(it) } })
        detail.findViewById<View>(R.id.bt_see).performClick()
        val pdf = detail.next(PDFActivity::class.java)
        val params = pdf.getSerializableExtra("param") as PDFActivity.Params
        // The PDF url ends with the report's stored url after a slash, so the screen prefixes a
        // base to it.
        assertTrue(params.url, params.url.endsWith("/" + r.get("url").asString))
        // The adopt button orders every goods row the report names.
        own(R.id.bt_right).performClick()
        var confirm: Intent? = null
        // nextStartedActivity consumes the intent, so the first non-null result is kept across
        // polls instead of being lost.
        waitFor("order confirmed") { confirm = confirm ?: shadowOf(detail).nextStartedActivity; confirm != null }
        val named = server.rows("report_goods").filter { it.get("report_id").asString == r.get("id").asString }.map { it.get("name").asString }
        // The order confirmation lists the goods names in the order the report_goods rows give
        // them.
        assertEquals(named, (confirm!!.getSerializableExtra("param") as OrderConfirm).goodsInfo.map { it.name })
    }

    /**
     * The entry is found by its visible text, since the lookup uses no view id.
     */
    private fun Activity.clickMyReports() =
        allViews().first { it is TextView && it.text.toString() == "我的健康报告" }.performClick()
}
