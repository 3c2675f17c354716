/*
 * Drives the web-page screens under Robolectric by building each activity from the intent the app
 * itself started. That intent is popped off the launching activity's shadow and passed to the next
 * buildActivity call. The page's JavaScript bridge, registered on its OWebView as "contact", is
 * fetched from the web view's shadow and called directly, as page script would call it.
 * Server-side state is set beforehand through ContentKit.server or the app's own Retrofit service.
 * Results that arrive asynchronously are polled with waitFor rather than asserted at once.
 */
package com.milavel.medicine

import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.github.barteksc.pdfviewer.PDFView
import com.milavel.base.basic.BaseRecyclerAdapter
import com.milavel.base.config.AccountHelper
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.milavel.base.share.ShareDialog
import com.milavel.medicine.main.bean.HomeType
import com.milavel.medicine.main.inter.OnCallActivityListener
import com.milavel.medicine.net.VRetrofit
import com.milavel.medicine.ui.ContentKit
import com.milavel.medicine.ui.ContentKit.allViews
import com.milavel.medicine.ui.ContentKit.click
import com.milavel.medicine.ui.ContentKit.idle
import com.milavel.medicine.ui.ContentKit.pickPicture
import com.milavel.medicine.ui.ContentKit.server
import com.milavel.medicine.ui.ContentKit.shown
import com.milavel.medicine.ui.ContentKit.tap
import com.milavel.medicine.ui.ContentKit.texts
import com.milavel.medicine.ui.ContentKit.toast
import com.milavel.medicine.ui.ContentKit.type
import com.milavel.medicine.ui.ContentKit.waitFor
import com.milavel.medicine.ui.account.activity.SmsLoginActivity
import com.milavel.medicine.ui.action.activity.ActionInterface
import com.milavel.medicine.ui.action.activity.ActionMainActivity
import com.milavel.medicine.ui.action.activity.WebActionActivity
import com.milavel.medicine.ui.action.activity.WithdrawActivity
import com.milavel.medicine.ui.healthy.activity.HealthyManageActivity
import com.milavel.medicine.view.OWebView
import kotlinx.coroutines.runBlocking
import okhttp3.MultipartBody
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.net.URL
import java.util.Base64
import org.junit.Rule

/** Web pages, their JS bridge "contact" and the PDF view. */
@RunWith(RobolectricTestRunner::class)
class WebPagesTest {

    @get:Rule
    val fresh = ContentKit.Fresh()

    /**
     * setup() runs the activity through create, start and resume. ContentKit's idle() is called
     * before the activity is returned, so tests see it after that step.
     */
    private fun mainScreen(): MainActivity = Robolectric.buildActivity(MainActivity::class.java).setup().get().also { idle() }

    /** Taps the home grid's entry [name]; answers the intent the app made. */
    @Suppress("UNCHECKED_CAST")
    private fun MainActivity.openFromHomeGrid(name: String): Intent {
        val rv = findViewById<RecyclerView>(R.id.recycler_type)
        // The entry is found by its label. If no entry matches, indexOfFirst gives -1, no holder
        // exists for that position, and the !! below throws.
        val pos = (rv.adapter as BaseRecyclerAdapter<HomeType>).items.indexOfFirst { it.name == name }
        // Robolectric does not lay out views by itself, so the grid is measured and laid out
        // explicitly. Without a layout pass, findViewHolderForAdapterPosition finds no bound
        // holder. The exact 6000 by 400 area gives the entries room to be bound.
        rv.measure(View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY))
        rv.layout(0, 0, 6000, 400)
        rv.findViewHolderForAdapterPosition(pos)!!.itemView.performClick()
        // nextStartedActivity removes the intent from the shadow's queue, so a second call returns
        // the next intent, or null when none is left.
        return shadowOf(this).nextStartedActivity
    }

    /**
     * Takes the first OWebView anywhere in the activity's views. first() throws if the page holds
     * none.
     */
    private fun WebActivity.webView() = allViews().filterIsInstance<OWebView>().first()

    /** The home grid's "招商加盟" opens the franchise page under its title; it has no complaint button. */
    @Test
    fun franchisePageOpensFromHome() {
        // The franchise entry is opened while logged out.
        ContentKit.logout()
        val next = mainScreen().openFromHomeGrid("招商加盟")
        // The page's arguments travel as the Serializable extra "param". Its url is what the page
        // must load.
        val params = next.getSerializableExtra("param") as WebActivity.Params
        val page = Robolectric.buildActivity(WebActivity::class.java, next).setup().get()
        assertEquals("招商加盟", page.findViewById<QMUITopBarLayout>(R.id.topbar).titleView!!.text.toString())
        // lastLoadedUrl is the url most recently handed to the web view, read from its shadow.
        assertEquals(params.url, shadowOf(page.webView()).lastLoadedUrl)
        assertFalse(page.texts().contains("投诉"))
    }

    /** A page without a url is refused; WebFragment loads its url, and with none calls back at once. */
    @Test
    fun missingUrlAndEmbeddedPage() {
        // Only create() is run, so the refusal must happen in onCreate. The empty url in Params is
        // what triggers the "缺少参数" toast and the finish.
        val bad = Robolectric.buildActivity(WebActivity::class.java,
            Intent().putExtra("param", WebActivity.Params("详情", ""))).create().get()
        assertEquals("缺少参数", toast())
        assertTrue(bad.isFinishing)

        val url = "https://www.medicine.example/detail.html"
        // ContentKit.host attaches the fragment to a host activity, and the returned host's views
        // are searched for the web view.
        val host = ContentKit.host(WebFragment.newInstance(url) {})
        assertEquals(url, shadowOf(host.allViews().filterIsInstance<OWebView>().first()).lastLoadedUrl)
        var done = false
        // With a null url the callback has already run by the time host returns, so done is
        // checked without waitFor.
        ContentKit.host(WebFragment.newInstance(null) { done = true })
        assertTrue(done)
    }

    /** A page's calls through "contact" reach the health-management list, SMS login and the share sheet. */
    @Test
    fun pageActionsReachTheirScreens() {
        ContentKit.login()
        val main = mainScreen()
        val page = Robolectric.buildActivity(WebActivity::class.java, main.openFromHomeGrid("招商加盟")).setup().get()
        // The bridge object is cast to OnCallActivityListener so its entry points can be called as
        // page script would call them.
        val contact = shadowOf(page.webView()).getJavascriptInterface("contact") as OnCallActivityListener

        // Action "2" starts SmsLoginActivity, even though this test is logged in.
        contact.callActivity("2")
        idle()
        val login = shadowOf(page).nextStartedActivity
        assertEquals(SmsLoginActivity::class.java.name, login.component!!.className)
        // The login screen is built from the captured intent so that its own setup also runs.
        Robolectric.buildActivity(SmsLoginActivity::class.java, login).setup()

        // The JSON fields map onto the share as title to title, intro to content and url to url.
        // The pic field is passed but not checked.
        contact.callActivityShare("""{"title":"春季义诊","pic":"img/a.png","intro":"名医坐诊","url":"https://www.medicine.example/a.html"}""")
        idle()
        val share = (ShadowDialog.getLatestDialog() as ShareDialog)
        assertTrue(share.isShowing)
        assertEquals("春季义诊", share.share.title)
        assertEquals("名医坐诊", share.share.content)
        assertEquals("https://www.medicine.example/a.html", share.share.url)

        // "1": the server's health authorisation (no manager yet: did "0") leads to the management list.
        contact.callActivity("1")
        // The action is answered after a server round trip, so the intent is polled. next ?: keeps
        // the first intent seen, because nextStartedActivity consumes it and later calls return
        // null.
        var next: Intent? = null
        waitFor("health page opened") { next = next ?: shadowOf(page).nextStartedActivity; next != null }
        assertEquals(HealthyManageActivity::class.java.name, next!!.component!!.className)
        Robolectric.buildActivity(HealthyManageActivity::class.java, next).setup()
        // Opening the management list also finishes the web page.
        assertTrue(page.isFinishing)
    }

    /** A started campaign's page calls callTx, which opens the withdrawal of that campaign; a withdrawal with a picked payment code is stored. */
    @Test
    fun campaignPageOpensWithdrawWhichStoresTheWithdrawal() {
        ContentKit.login()
        // The balance is stored as "30.00" and shown below as "30.0", so the withdraw screen
        // reformats it as a number.
        server.update("users", "id", AccountHelper.getUserId(), mapOf("use_money" to "30.00"))
        val list = Robolectric.buildActivity(ActionMainActivity::class.java).setup().get()
        val rv = list.allViews().filterIsInstance<RecyclerView>().first()
        // The test waits until more than one campaign is listed before picking one.
        waitFor("campaigns listed") { (rv.adapter as BaseRecyclerAdapter<*>).items.size > 1 }
        // The index in the server's rows is used as the adapter position, so this relies on the
        // list showing campaigns in the server's row order. The first row whose status is not "1"
        // is taken.
        val started = server.rows("actions").indexOfFirst { it.get("status").asString != "1" }
        // measure(0, 0) passes UNSPECIFIED specs of size 0. The layout then binds holders within
        // 1000 by 3000.
        rv.measure(0, 0); rv.layout(0, 0, 1000, 3000)
        rv.findViewHolderForAdapterPosition(started)!!.itemView.performClick()
        val page = Robolectric.buildActivity(WebActionActivity::class.java, shadowOf(list).nextStartedActivity).setup().get()
        val web = page.findViewById<OWebView>(R.id.webview)
        (shadowOf(web).getJavascriptInterface("contact") as ActionInterface).callTx()
        val next = shadowOf(page).nextStartedActivity
        // The withdraw screen receives the campaign's id as its "param" string.
        assertEquals(server.rows("actions")[started].get("id").asString, next.getStringExtra("param"))
        val withdraw = Robolectric.buildActivity(WithdrawActivity::class.java, next).setup().get()
        waitFor("balance shown") { withdraw.findViewById<TextView>(R.id.tv_sum_02).text.toString() == "30.0" }

        withdraw.type(R.id.et_sum, "20")
        withdraw.type(R.id.et_name, "张三")
        // ContentKit's tap is given the iv_code view and the label "上传收款码".
        tap(withdraw.shown(R.id.iv_code), "上传收款码")
        val code = "收款码".toByteArray()
        // pickPicture hands these bytes to the screen as the chosen image.
        pickPicture(withdraw, code)
        withdraw.click(R.id.bt_commit)
        waitFor("withdrawal stored") { ContentKit.mine("withdrawals").isNotEmpty() }
        val stored = ContentKit.mine("withdrawals").single()
        assertEquals(listOf("20", "张三"), listOf("money", "name").map { stored.get(it).asString })
        // The stored pic is a data URL. Once the JPEG prefix is stripped, its Base64 must decode
        // to exactly the picked bytes, so the image is not re-encoded on the way.
        assertArrayEquals(code, Base64.getDecoder().decode(stored.get("pic").asString.removePrefix("data:image/jpeg;base64,")))
    }

    /** A signed member's "签约" opens the contract PDF, which is downloaded from the server and shown. */
    @Test
    fun signedContractIsShown() {
        ContentKit.login()
        // The contract file is served by the test server at this path.
        val url = server.baseUrl() + "/file/contract.pdf"
        // The back end marks the account signed, with its contract.
        runBlocking {
            // The app's own Retrofit call is suspending, so it runs inside runBlocking. It sets
            // sign_status and sign_path on the logged-in account.
            VRetrofit.service.updatePersonInfo(MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("sign_status", "1").addFormDataPart("sign_path", url).build())
        }
        val main = mainScreen()
        main.findViewById<View>(R.id.nav_item_me).performClick()
        idle()
        // The Me tab's fragment exists only after its nav button was clicked and work was idled.
        val me = main.supportFragmentManager.fragments.first { it is com.milavel.medicine.main.tabs.MeTabFragment }
        val sign = me.requireView().findViewById<View>(R.id.tv_sign)
        var next: Intent? = null
        waitFor("contract opened") {
            // The click is repeated on each poll, since the tab may not yet have the signed state
            // from the server when first tapped.
            sign.performClick()
            next = next ?: shadowOf(main).nextStartedActivity
            next != null
        }
        assertEquals(PDFActivity::class.java.name, next!!.component!!.className)
        val pdf = Robolectric.buildActivity(PDFActivity::class.java, next).setup().get()
        val view = pdf.findViewById<PDFView>(R.id.pdfView)
        // PDFView's file is set once the download has finished.
        waitFor("pdf loaded") { view.file != null }
        // The shown file must equal the bytes fetched directly from the same url.
        assertArrayEquals(URL(url).readBytes(), view.file!!.readBytes())
    }
}
