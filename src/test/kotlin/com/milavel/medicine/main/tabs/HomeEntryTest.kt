/*
 * Checks MainActivity's home tab against server rows: banners, the ad, the article and video feed,
 * and the QR scanner. setUp logs in, clears any sticky HospitalEvent, builds MainActivity and
 * finds its HomeTabFragment. It then drains every intent started during start-up, so each test's
 * nextStartedActivity sees only what its own clicks start. The scanner round trip is driven by
 * hand: the for-result intent is built into CaptureActivity, a decoded text is injected, and the
 * capture's result is handed back to MainActivity.
 */
package com.milavel.medicine.main.tabs

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import cn.bingoogolapple.qrcode.zbar.ZBarView
import com.google.android.material.appbar.AppBarLayout
import com.milavel.base.basic.BaseRecyclerAdapter
import com.milavel.base.config.AccountHelper
import com.milavel.base.utils.SharedPreferencesHelper
import com.milavel.base.view.banner.BannerNumberView
import com.milavel.medicine.MainActivity
import com.milavel.medicine.R
import com.milavel.medicine.WebActivity
import com.milavel.medicine.main.nav.NavigationButton
import com.milavel.medicine.ui.ContentKit
import com.milavel.medicine.ui.ContentKit.drawnRows
import com.milavel.medicine.ui.ContentKit.idle
import com.milavel.medicine.ui.ContentKit.server
import com.milavel.medicine.ui.ContentKit.tap
import com.milavel.medicine.ui.ContentKit.waitFor
import com.milavel.medicine.ui.doctor.activity.DoctorDetailActivity
import com.milavel.medicine.ui.doctor.bean.HospitalEvent
import com.milavel.medicine.ui.qa.activity.QADetailActivity
import com.milavel.medicine.ui.qa.bean.QALabel
import com.milavel.medicine.ui.shop.activity.DrugDetailActivity
import com.milavel.medicine.ui.subject.bean.SubjectBean
import com.milavel.medicine.ui.subject.activity.SubjectActivity
import com.milavel.medicine.ui.user.activity.CaptureActivity
import com.milavel.medicine.view.OWebView
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.junit.Rule

/** The home tab's feed, banners, ad and institution QR code. */
@RunWith(RobolectricTestRunner::class)
class HomeEntryTest {

    @get:Rule
    val fresh = ContentKit.Fresh()

    private lateinit var main: MainActivity
    private lateinit var home: HomeTabFragment

    @Before
    fun setUp() {
        ContentKit.login()
        // A leftover sticky HospitalEvent would be delivered to the new screens and would spoil
        // the type 7 check. Clearing it first makes getStickyEvent reflect only this test's click.
        EventBus.getDefault().removeStickyEvent(HospitalEvent::class.java)
        main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        idle()
        home = main.supportFragmentManager.fragments.filterIsInstance<HomeTabFragment>().first()
        // Pops started intents until the queue is empty.
        while (shadowOf(main).nextStartedActivity != null) continue
    }

    /**
     * The banners are re-read from the server on every access.
     */
    private val banners get() = server.rows("banners")

    /** The banner slides, in the order of the server's list (all pages kept, so each is a child). */
    private fun slides(): List<View> {
        // The banner's first child is its ViewPager.
        val pager = home.requireView().findViewById<BannerNumberView>(R.id.banner_view).getChildAt(0) as ViewPager
        waitFor("banners shown") { pager.adapter?.count == banners.size }
        // Raising offscreenPageLimit to the banner count keeps every page attached, so childCount
        // equals the number of banners.
        pager.offscreenPageLimit = banners.size
        idle()
        return (0 until pager.childCount).map { pager.getChildAt(it) }
    }

    private fun web(intent: Intent) = intent.getSerializableExtra("param") as WebActivity.Params

    /**
     * Returns the url last loaded by the first OWebView under the activity's decor view.
     */
    private fun loaded(a: Activity) = shadowOf(ContentKit.views(a.window.decorView).filterIsInstance<OWebView>().first()).lastLoadedUrl

    /** The server's banners are shown; the web-page banner opens its page; the ad opens its page and closes. */
    @Test
    fun bannerAndAdOpenTheirPages() {
        val first = banners.first()
        // The first banner must be of type "1", the web-page kind.
        assertEquals("1", first.get("type").asString)
        slides()[0].performClick()
        val next = shadowOf(main).nextStartedActivity
        assertEquals(first.get("title").asString, web(next).title)
        val page = Robolectric.buildActivity(WebActivity::class.java, next).setup().get()
        // A type 1 banner's page loads its ext as the url.
        assertEquals(first.get("ext").asString, loaded(page))

        // The ad comes from the config row named "ad".
        val ad = server.rows("config").first { it.get("_name").asString == "ad" }
        val llAd = home.requireView().findViewById<View>(R.id.llAd)
        waitFor("ad shown") { llAd.visibility == View.VISIBLE }
        home.requireView().findViewById<View>(R.id.ivAd).performClick()
        // Tapping the ad opens WebActivity with the ad's page_url.
        assertEquals(ad.get("page_url").asString, web(shadowOf(main).nextStartedActivity).url)
        // ContentKit's tap is given the ivAdClose view and the label "关闭". The ad block is then
        // GONE.
        tap(home.requireView().findViewById(R.id.ivAdClose), "关闭")
        assertEquals(View.GONE, llAd.visibility)
    }

    /** The home feed lists a label's articles and videos; scrolled up, the header leaves and the feed has the screen below the labels. */
    @Test
    fun homeFeedHasTheScreenOnceScrolledUp() {
        val pager = home.requireView().findViewById<ViewPager>(R.id.viewPager)
        // The feed is looked up again on each call, taking the first shown RecyclerView with the
        // app's adapter.
        fun feed() = ContentKit.views(pager).filterIsInstance<RecyclerView>().firstOrNull { it.isShown && it.adapter is BaseRecyclerAdapter<*> }
        waitFor("feed drawn") { feed()?.drawnRows()?.isNotEmpty() == true }
        // an article row shows no duration badge, a video row its duration
        val items = (feed()!!.adapter as BaseRecyclerAdapter<*>).items.map { it as SubjectBean }
        // Each drawn row with a duration view is matched to its item by title, giving pairs of the
        // item's type and whether the badge is shown.
        val badges = feed()!!.drawnRows().filter { it.findViewById<View>(R.id.tv_video_duration) != null }.map { r ->
            items.first { it.title == r.findViewById<TextView>(R.id.tv_title).text.toString() }.type to r.findViewById<View>(R.id.tv_video_duration).isShown }
        // At least one row must be type "1", and a badge must show exactly when the type is not
        // "1". On failure the pairs are printed.
        assertTrue("$badges", badges.any { it.first == "1" } && badges.all { (type, shown) -> shown == (type != "1") })
        // The app bar is collapsed at once, without animation.
        ContentKit.views(home.requireView()).filterIsInstance<AppBarLayout>().single().setExpanded(false, false)
        assertTrue(feed()!!.drawnRows().isNotEmpty())
        val screen = pager.parent as View
        // Once collapsed, the pager must start within 200 px of the top and reach the screen's
        // bottom. The screen must also be taller than 1500 px; for example, on a 1920 px screen
        // the feed spans from under 200 px down to 1920.
        assertTrue("feed ${pager.top}..${pager.bottom} of ${screen.height}", pager.top < 200 && pager.bottom >= screen.height && screen.height > 1500)
    }

    /** Banner branches: types 2-5 open their detail by the banner's ext, 6 an activity page with token and uid, 7 the Doctor tab. */
    @Test
    fun bannerTypesRouteToTheirScreens() {
        val views = slides()
        val opened = HashMap<String, Intent?>()
        // Every slide is clicked, and the intent started is recorded under the banner's type. A
        // type that starts nothing records null.
        banners.forEachIndexed { i, b ->
            views[i].performClick()
            idle()
            opened[b.get("type").asString] = shadowOf(main).nextStartedActivity
        }
        val ext = banners.associate { it.get("type").asString to it.get("ext").asString }
        // Types 2, 3 and 4 open their detail screens with ext as the "param" string.
        listOf("2" to DrugDetailActivity::class.java, "3" to DoctorDetailActivity::class.java, "4" to QADetailActivity::class.java)
            .forEach { (type, cls) ->
                assertEquals(cls.name, opened[type]!!.component!!.className)
                assertEquals(ext[type], opened[type]!!.getStringExtra("param"))
            }
        assertEquals(SubjectActivity::class.java.name, opened["5"]!!.component!!.className)
        // Type 5 opens SubjectActivity with a QALabel whose id is ext.
        assertEquals(ext["5"], (opened["5"]!!.getSerializableExtra("param") as QALabel).id)

        // Type 6 with no title: "活动详情", and the page gets the token and user id.
        assertEquals("活动详情", web(opened["6"]!!).title)
        val page = Robolectric.buildActivity(WebActivity::class.java, opened["6"]).setup().get()
        // The page loads ext with "&token=…&uid=…" appended, joined with "&", so ext already
        // carries a query.
        assertEquals("${ext["6"]}&token=${AccountHelper.getToken()}&uid=${AccountHelper.getUserId()}", loaded(page))

        // Type 7 starts no screen. Instead it posts a sticky HospitalEvent with ext as hospitalId
        // and selects the nav_item_apply tab.
        assertNull(opened["7"])
        assertEquals(ext["7"], EventBus.getDefault().getStickyEvent(HospitalEvent::class.java)!!.hospitalId)
        assertTrue(main.findViewById<NavigationButton>(R.id.nav_item_apply).isSelected)
        // The sticky event is removed so it does not reach later tests.
        EventBus.getDefault().removeStickyEvent(HospitalEvent::class.java)
    }

    /**
     * Joins the texts of every TextView in the latest dialog with "|". The result is an empty
     * string when no dialog has been shown.
     */
    private fun dialogText() = ShadowDialog.getLatestDialog()?.let { d ->
        ContentKit.views(d.window!!.decorView).filterIsInstance<TextView>().joinToString("|") { it.text.toString() }
    } ?: ""

    /** Opens the scanner as the app does and has it read [text]; answers the scanner's result as delivered to the home tab. */
    private fun scan(text: String) {
        home.requireView().findViewById<View>(R.id.ivQrcode).performClick()
        // The scanner is started for a result, so the request is taken from the for-result queue.
        val req = shadowOf(main).nextStartedActivityForResult
        assertEquals(CaptureActivity::class.java.name, req.intent.component!!.className)
        val capture = Robolectric.buildActivity(CaptureActivity::class.java, req.intent).setup().get()
        // scanned(text) injects the decoded text as if the camera had read it.
        capture.findViewById<ZBarView>(R.id.mQRCodeView).scanned(text)
        assertTrue(capture.isFinishing)
        // The capture's result code and intent are delivered to MainActivity as if the capture had
        // returned.
        shadowOf(main).receiveResult(req.intent, shadowOf(capture).resultCode, shadowOf(capture).resultIntent)
        idle()
    }

    /** After the camera note, a scanned institution code shows the institution and keeps shareId/shareUId. */
    @Test
    fun scanAnInstitutionCode() {
        val app = RuntimeEnvironment.getApplication()
        // The first tap shows a camera note, whose text must contain "用于摄像头扫描", before anything
        // else happens.
        ContentKit.tapWord(home.requireView().findViewById(R.id.ivQrcode), "扫一扫")
        assertTrue(dialogText().contains("用于摄像头扫描"))
        // The permission is granted before "知道了" is pressed, so dismissing the note goes straight
        // to the scanner.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        ContentKit.views(ShadowDialog.getLatestDialog().window!!.decorView)
            .first { it is TextView && it.text.toString() == "知道了" }.performClick()
        assertEquals(CaptureActivity::class.java.name, shadowOf(main).nextStartedActivityForResult.intent.component!!.className)

        // The institution text is split at "-": "2" is the hospital id looked up below and kept as
        // shareId, and "88" is kept as shareUId.
        scan("xkdyyw:2-88")
        val hos = server.rows("hospitals").first { it.get("id").asString == "2" }
        waitFor("institution shown") {
            // The dialog shows the institution's abbreviation and address on two lines.
            dialogText().contains("机构名称：${hos.get("abbreviation").asString}\n机构地址：${hos.get("hospital_address").asString}")
        }
        assertEquals("2", SharedPreferencesHelper[app, "shareId", ""])
        assertEquals("88", SharedPreferencesHelper[app, "shareUId", ""])
    }

    /** Text that is not an institution code is ignored: no dialog, nothing kept. */
    @Test
    fun otherScannedTextIsIgnored() {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        // A plain url, the prefix alone, and the prefix with an id but no "-" part all show no
        // institution.
        for (text in listOf("https://www.medicine.example/x", "xkdyyw:", "xkdyyw:2")) {
            scan(text)
            // Absence cannot be polled for, so the test waits 200 ms and idles once before
            // asserting that no institution dialog appeared.
            Thread.sleep(200); idle()
            assertFalse(text, dialogText().contains("机构名称"))
        }
        // shareId stays at the default empty string, so none of the texts stored anything.
        assertEquals("", SharedPreferencesHelper[app, "shareId", ""])
    }
}
