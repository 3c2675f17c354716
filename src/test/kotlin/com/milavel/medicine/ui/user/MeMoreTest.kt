/*
 * Checks the Me tab and the screens reached from it: followed doctors, the account summary, the
 * shop figures, signing, my publications and reviews of consultations. Unlike OrderTest, the Fresh
 * rule here does not sign anyone in, so each test calls ContentKit.login() itself, except the one
 * that checks what a logged-out user is asked to do. Data is seeded through VRetrofit calls or by
 * editing rows with server.update. Screens are then built and clicked, and the outcome is read
 * back from their adapters and views, from the intents they start, from toasts and from
 * server.rows. The private helpers locate the first BaseRecyclerAdapter list under a view, either
 * its items or its laid-out rows, so that tests can poll until loading ends.
 */
package com.milavel.medicine.ui.user

import android.app.Activity
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.RatingBar
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.github.barteksc.pdfviewer.PDFView
import com.milavel.base.basic.BaseRecyclerAdapter
import com.milavel.base.config.AccountHelper
import com.milavel.medicine.PDFActivity
import com.milavel.medicine.R
import com.milavel.medicine.WebActivity
import com.milavel.medicine.net.VRetrofit
import com.milavel.medicine.ui.ContentKit
import com.milavel.medicine.ui.ContentKit.drawnRow
import com.milavel.medicine.ui.ContentKit.tap
import com.milavel.medicine.ui.ContentKit.clickInDialog
import com.milavel.medicine.ui.ContentKit.clickText
import com.milavel.medicine.ui.ContentKit.next
import com.milavel.medicine.ui.ContentKit.server
import com.milavel.medicine.ui.ContentKit.toast
import com.milavel.medicine.ui.ContentKit.waitFor
import com.milavel.medicine.ui.account.activity.SmsLoginActivity
import com.milavel.medicine.ui.doctor.activity.DoctorDetailActivity
import com.milavel.medicine.ui.doctor.activity.DoctorSignActivity
import com.milavel.medicine.ui.doctor.bean.DoctorArticle
import com.milavel.medicine.ui.doctor.fragment.DoctorArticleMyFragment
import com.milavel.medicine.ui.doctor.fragment.DoctorVideoMyFragment
import com.milavel.medicine.ui.msg.activity.FocusActivity
import com.milavel.medicine.ui.msg.bean.FocusBean
import com.milavel.medicine.ui.qa.bean.QABean
import com.milavel.medicine.ui.user.activity.ApplyDetailActivity
import com.milavel.medicine.ui.user.activity.CommentDoctorActivity
import com.milavel.medicine.ui.user.activity.MyApplyActivity
import com.milavel.medicine.ui.user.activity.MyPublishActivity
import com.milavel.medicine.ui.ContentKit.child
import com.milavel.medicine.ui.ContentKit.laidOut
import com.milavel.medicine.ui.ContentKit.row
import com.milavel.medicine.ui.user.fragment.MyQAListFragment
import kotlinx.coroutines.runBlocking
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration
import org.junit.Rule
import com.milavel.medicine.ui.ContentKit.meTab
import com.milavel.medicine.ui.ContentKit.allViews
import com.milavel.medicine.ui.ContentKit.shown

/** The account summary, followed doctors, the platform contract, my publications and reviewing a consultation doctor. */
@RunWith(RobolectricTestRunner::class)
class MeMoreTest {

    @get:Rule
    val fresh = ContentKit.Fresh()

    /**
     * Read each time it is needed, so it follows the account of the most recent
     * ContentKit.login().
     */
    private fun uid() = AccountHelper.getUserId()

    /** A form as the app builds it; [file] adds one file part (name to file name) as the publish screens do. */
    private fun form(vararg kv: Pair<String, String>, file: Pair<String, String>? = null) = MultipartBody.Builder().setType(MultipartBody.FORM)
        .apply { kv.forEach { addFormDataPart(it.first, it.second) } }
        .apply { file?.let { addFormDataPart(it.first, it.second, ByteArray(8).toRequestBody("application/octet-stream".toMediaType())) } }.build()

    /** Clicks [id] on [from] and builds the activity of the intent the app started. */
    private fun <T : Activity> open(from: Activity, id: Int, cls: Class<T>): T {
        // The click must start an activity for the next call to build; if nothing is started,
        // there is nothing to build.
        from.findViewById<View>(id).performClick()
        return next(from, cls)
    }

    /**
     * Picks the first RecyclerView whose adapter is a BaseRecyclerAdapter, which skips any other
     * lists in the tree. first throws if there is none, so callers that may run before loading
     * wrap it in waitFor.
     */
    private fun list(root: View): BaseRecyclerAdapter<*> =
        ContentKit.views(root).filterIsInstance<RecyclerView>().first { it.adapter is BaseRecyclerAdapter<*> }.adapter as BaseRecyclerAdapter<*>

    /**
     * requireView throws when the fragment has no view yet. The waits below reach this only
     * through singleOrNull, once the fragment exists.
     */
    private fun Fragment.items() = list(requireView()).items

    /** Row [i] of the first list under [root], once laid out. */
    private fun row(root: View, i: Int): View {
        val rv = ContentKit.views(root).filterIsInstance<RecyclerView>().first { it.adapter is BaseRecyclerAdapter<*> }
        // Each poll advances the main looper by 50 ms so that layout can run. i counts laid-out
        // child views, which need not match adapter positions once the list scrolls.
        waitFor("row $i laid out") { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)); rv.childCount > i }
        return rv.getChildAt(i)
    }

    /** A followed doctor is listed from Me "关注"; the row opens the doctor, its button unfollows after a confirm. */
    @Test
    fun followedDoctorsListOpenAndUnfollow() {
        ContentKit.login()
        // The follow is made straight through the service as the logged-in user, so the list has
        // exactly one doctor to show.
        runBlocking { VRetrofit.service.focusDoctor("1") }
        val focus = open(meTab(), R.id.tv_focus, FocusActivity::class.java)
        waitFor("followed doctors") { list(focus.window.decorView).count > 0 }
        assertEquals(listOf("王建国"), list(focus.window.decorView).items.map { (it as FocusBean).name })

        row(focus.window.decorView, 0).performClick()
        // Tapping the row starts the doctor's detail screen with the doctor's id "1" as its param.
        val doctor = shadowOf(focus).nextStartedActivity
        assertEquals(DoctorDetailActivity::class.java.name, doctor.component?.className)
        assertEquals("1", doctor.getStringExtra("param"))

        // Unfollowing goes through a confirm dialog. Only after "确定" does the server lose the
        // follow row, show the toast and empty the list.
        row(focus.window.decorView, 0).findViewById<View>(R.id.bt_focus).performClick()
        clickInDialog("确定")
        waitFor("unfollowed") { server.rows("follows").none { it.get("uid").asString == uid() } }
        waitFor("toast") { toast() == "取消关注成功" }
        assertEquals(0, list(focus.window.decorView).count)
    }

    /** A plain user's Me tab shows the account's summary and none of a shop's entries, anywhere down the page, and copies the user's code. */
    @Test
    fun plainUsersMeTabShowsNoShopEntries() {
        ContentKit.login()
        val tab = meTab()
        assertTrue(tab.shown(R.id.tvMember).isShown && tab.shown(R.id.tvBalance).isShown)
        // Collects the text of every shown TextView, falling back to the hint when the text is
        // empty. Empty text with a null hint yields null and is dropped by mapNotNull.
        val words = tab.allViews().filter { it.isShown }.mapNotNull { v -> (v as? TextView)?.let { it.text.ifEmpty { it.hint }?.toString() } }
        assertTrue(words.contains("我的订单"))
        // Comparing with an empty list, not using assertTrue, makes a failure print the shop words
        // that did show up.
        assertEquals(listOf<String>(), words.filter { it in listOf("订单数", "商品数", "订单金额", "项目管理", "文章管理", "账单管理", "商品管理", "订单管理", "问答管理", "视频管理") })
        // 复制 copies the account's own code.
        tab.shown(R.id.tvCopy).performClick()
        // primaryClip!! throws when nothing was copied, which fails the test as well.
        val clip = (tab.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip!!.getItemAt(0).text
        assertEquals(server.rows("users").single { it.get("id").asString == uid() }.get("code").asString, clip.toString())
    }

    /** Once a buyer orders two of shop 1's goods and pays, shop 1's account sees its shop's orders, goods and paid money. */
    @Test
    fun shopAccountsMeTabShowsItsShopsFigures() {
        ContentKit.login()
        ContentKit.addAddress()
        ContentKit.addToCart("1", 2)
        val cart = ContentKit.mine("cart").single().get("id").asString
        // The order is committed through the service from the single cart line, and its orderSn is
        // what gets paid below.
        val sn = runBlocking { VRetrofit.service.commitOrder(ContentKit.form("type" to "1", "typeId" to cart)) }.data.orderSn
        // The balance is raised to 100.00 so that the member payment can cover the two goods and
        // return code 200.
        server.update("users", "id", uid(), mapOf("use_money" to "100.00"))
        assertEquals(200, runBlocking { VRetrofit.service.memberPay(ContentKit.form("order_num" to sn, "type" to "1")) }.code)
        // The user logs in again after paying, before the account is turned into shop 1's with
        // member_type 3, member_id 1 and sign_status 1.
        ContentKit.login()
        server.update("users", "id", uid(), mapOf("member_type" to 3, "member_id" to 1, "sign_status" to 1))
        val tab = meTab()
        // The expected goods figure is counted from the server's own rows, those with hospital_id
        // "1" and type "1", so it follows whatever goods the server holds.
        val goods = server.rows("goods").count { it.get("hospital_id").asString == "1" && it.get("type").asString == "1" }
        // The expected figures are "31.60" paid, "1" order, and the number of goods counted above.
        assertEquals(listOf("31.60", "1", "$goods"), listOf(R.id.tvPrice, R.id.tvCount, R.id.tvPerson).map { (tab.shown(it) as TextView).text.toString() })
    }

    /** Me entries ask a logged-out user to log in. */
    @Test
    fun meEntriesAskALoggedOutUserToLogIn() {
        val tab = meTab()
        // No login was done in this test, so the tap gives the login toast and starts
        // SmsLoginActivity.
        tab.findViewById<View>(R.id.tv_focus).performClick()
        assertEquals("请登录", toast())
        assertEquals(SmsLoginActivity::class.java.name, shadowOf(tab).nextStartedActivity.component?.className)
    }

    /** A signed doctor's "签约" opens the contract from the account's sign_path in PDFActivity. */
    @Test
    fun signedDoctorOpensTheContract() {
        ContentKit.login()
        // The contract is served from the test server under the user's id. The URL is stored as
        // sign_path and should come back unchanged in the PDF params.
        val contract = "${server.baseUrl()}/img/contract_${uid()}.pdf"
        server.update("users", "id", uid(), mapOf("member_type" to 2, "sign_status" to 1, "sign_path" to contract))
        val tab = meTab()
        waitFor("doctor layout") { tab.findViewById<View>(R.id.tv_sign).visibility == View.VISIBLE }
        val pdf = open(tab, R.id.tv_sign, PDFActivity::class.java)
        assertEquals(PDFActivity.Params("签约合同", contract), pdf.intent.getSerializableExtra("param"))
        // PDFView's file is set only once the download has finished, so this waits for the fetch
        // itself.
        waitFor("contract fetched") { pdf.findViewById<PDFView>(R.id.pdfView).file != null }
    }

    /** Unsigned accounts get the prompt; an institution is sent to the signing page, a doctor to the doctor's signing screen. */
    @Test
    fun unsignedAccountsAreSentToSign() {
        ContentKit.login()
        // member_type 4 brings up the shop-sign entry. member_id 77 is kept when the type changes
        // to 2 later and comes back as the doctor signing param.
        server.update("users", "id", uid(), mapOf("member_type" to 4, "member_id" to 77))
        var tab = meTab()
        waitFor("shop layout") { tab.findViewById<View>(R.id.tv_shop_sign).visibility == View.VISIBLE }
        tab.findViewById<View>(R.id.tv_shop_sign).performClick()
        clickInDialog("去签约")
        // The signing URL is read from the server's config row named "sign", so the test does not
        // hard-code it.
        val url = server.rows("config").first { it.get("_name").asString == "sign" }.get("url").asString
        var web: Intent? = null
        // Polls keep the first non-null intent, because nextStartedActivity removes each intent it
        // returns.
        waitFor("signing page") { web = web ?: shadowOf(tab).nextStartedActivity; web != null }
        assertEquals(WebActivity::class.java.name, web!!.component?.className)
        assertEquals(url, (web!!.getSerializableExtra("param") as WebActivity.Params).url)

        server.update("users", "id", uid(), mapOf("member_type" to 2))
        // A new Me tab is built so that the layout is drawn again from the changed member_type.
        tab = meTab()
        waitFor("doctor layout") { tab.findViewById<View>(R.id.tv_sign).visibility == View.VISIBLE }
        tab.findViewById<View>(R.id.tv_sign).performClick()
        clickInDialog("去签约")
        val sign = shadowOf(tab).nextStartedActivity
        assertEquals(DoctorSignActivity::class.java.name, sign.component?.className)
        // The doctor signing screen is given the account's member_id, 77 from above.
        assertEquals("77", sign.getStringExtra("param"))
    }

    /** What the user published (a question, a video, articles with and without a picture) is listed in its tab of "我的发布". */
    @Test
    fun myPublicationsListQuestionsVideosAndArticles() {
        ContentKit.login()
        runBlocking {
            // Four publications are made: a question, a video with a file part named "vedio", an
            // article with an "img[]" picture and an article without one.
            VRetrofit.service.ask(form("content" to "睡眠不好怎么调理？", "labels" to ""))
            VRetrofit.service.publishVideo(form("title" to "颈椎操教学", "content" to "每天十分钟", "puid" to uid(), "labels" to "", file = "vedio" to "v.mp4"))
            VRetrofit.service.publishArticle(form("title" to "春季养肝", "content" to "早睡早起", "puid" to uid(), "is_original" to "1", "labels" to "", file = "img[]" to "a.png"))
            VRetrofit.service.publishArticle(form("title" to "秋季润燥", "content" to "多喝水", "puid" to uid(), "is_original" to "1", "labels" to ""))
        }
        val publish = open(meTab(), R.id.tv_qa, MyPublishActivity::class.java)
        val frags = publish.supportFragmentManager
        // Each wait goes through singleOrNull, because a fragment may not exist yet, and it passes
        // only once that fragment's adapter has items.
        waitFor("questions") { frags.fragments.filterIsInstance<MyQAListFragment>().singleOrNull()?.items()?.isNotEmpty() == true }
        assertEquals(listOf("睡眠不好怎么调理？"), frags.fragments.filterIsInstance<MyQAListFragment>().single().items().map { (it as QABean).content })
        waitFor("videos") { frags.fragments.filterIsInstance<DoctorVideoMyFragment>().singleOrNull()?.items()?.isNotEmpty() == true }
        assertEquals(listOf("颈椎操教学"), frags.fragments.filterIsInstance<DoctorVideoMyFragment>().single().items().map { (it as DoctorArticle).title })
        // The articles fragment is looked for only after the pager has moved to page 2.
        publish.findViewById<ViewPager>(R.id.viewPager).currentItem = 2
        waitFor("articles") { frags.fragments.filterIsInstance<DoctorArticleMyFragment>().singleOrNull()?.items()?.isNotEmpty() == true }
        // both rows are drawn: the one without a picture too
        val rows = ContentKit.views(frags.fragments.filterIsInstance<DoctorArticleMyFragment>().single().requireView()).filterIsInstance<RecyclerView>().first().laidOut()
        // The titles are sorted, so the check does not depend on the order the server lists them
        // in.
        assertEquals(listOf("春季养肝", "秋季润燥"), ContentKit.views(rows).filter { it.id == R.id.tv_title }.map { (it as TextView).text.toString() }.sorted())
    }

    /** A consultation of doctor 1 for the user's own record, finished by the doctor; its detail screen, with the review button shown. */
    private fun finishedConsultation(): Pair<String, ApplyDetailActivity> {
        val code = runBlocking {
            // A patient is added for the user, with relation "本人", and the first patient returned
            // is taken as the consultation's patient.
            VRetrofit.service.addPatient(form("name" to "张伟", "relationType" to "1", "relation" to "本人", "bloodType" to "1", "cardId" to "110101199001011234"))
            val patient = VRetrofit.service.getPatients(1).data.first().id
            // An application for doctor 1 returns an orderCode, and okApplyDoctor binds that order
            // to the patient.
            val code = VRetrofit.service.applyDoctor(form("did" to "1", "id" to "1", "type" to "1")).data.orderCode
            VRetrofit.service.okApplyDoctor(form("orderCode" to code, "patientId" to patient))
            code
        }
        // The row is set to status "4" on the server, standing for the doctor finishing the
        // consultation, which brings up the review button.
        server.update("applies", "order_code", code, mapOf("status" to "4"))
        // The detail screen is started with the order code as its param, just as the app would
        // pass it.
        val detail = Robolectric.buildActivity(ApplyDetailActivity::class.java, Intent().putExtra("param", code)).setup().get()
        waitFor("review button") { detail.findViewById<TextView>(R.id.bt_dynamic).let { it.visibility == View.VISIBLE && it.text == "评价医生" } }
        return code to detail
    }

    /**
     * Sets the RatingBar's value directly, without touch events.
     */
    private fun Activity.rate(id: Int, stars: Float) { findViewById<RatingBar>(id).rating = stars }

    /** The review of a finished consultation is saved for its doctor and marks the order reviewed. */
    @Test
    fun reviewOfAFinishedConsultationIsSaved() {
        ContentKit.login()
        val (code, detail) = finishedConsultation()
        val review = open(detail, R.id.bt_dynamic, CommentDoctorActivity::class.java)
        // The review screen shows the order code and the patient as "name（relation）".
        assertEquals(code, review.findViewById<TextView>(R.id.tv_id).text.toString())
        assertEquals("张伟（本人）", review.findViewById<TextView>(R.id.tv_relation).text.toString())
        review.rate(R.id.rating_bar_zhuanye, 4f)
        review.rate(R.id.rating_bar_goutong, 5f)
        review.rate(R.id.rating_bar_service, 3.5f)
        review.findViewById<TextView>(R.id.et_content_cd).text = "耐心细致"
        review.clickText("发布")
        // get may return null for comment rows that lack orderCode, and ?. keeps such rows from
        // throwing while polling.
        waitFor("review stored") { server.rows("doctor_comments").any { it.get("orderCode")?.asString == code } }
        val saved = server.rows("doctor_comments").single { it.get("orderCode")?.asString == code }
        // The saved ratings are twice the stars given: 4 → "8", 5 → "10" and 3.5 → "7".
        assertEquals(listOf("1", "8", "10", "7", "耐心细致"), listOf("doctor_id", "specVal", "commVal", "serVal", "content").map { saved.get(it).asString })
        waitFor("toast") { toast() == "发布成功" }
        // Saving the review also sets is_comment to "1" on the consultation's applies row.
        assertEquals("1", server.rows("applies").single { it.get("order_code").asString == code }.get("is_comment").asString)
    }

    /** The review from the appointments list, whose orders carry their patient; each of the three ratings is required; a blank text gets the default praise. */
    @Test
    fun reviewNeedsAllThreeRatings() {
        ContentKit.login()
        val (code, _) = finishedConsultation()
        val applies = Robolectric.buildActivity(MyApplyActivity::class.java).setup().get()
        val rows = ContentKit.views(applies.window.decorView).filterIsInstance<RecyclerView>().first { it.adapter is BaseRecyclerAdapter<*> }
        // Of the rows drawn in the list, the one showing "评价医生" is the one used, and the tap
        // checks the label of its bt_right button.
        tap(rows.drawnRow("评价医生").child(R.id.bt_right), "评价医生")
        val review = next(applies, CommentDoctorActivity::class.java)
        assertEquals("张伟（本人）", review.findViewById<TextView>(R.id.tv_relation).text.toString())
        // Each publish checks the ratings in order (professional, then communication, then
        // service) and stops at the first one that is missing.
        review.clickText("发布")
        assertEquals("请评价医生专业知识", toast())
        review.rate(R.id.rating_bar_zhuanye, 5f)
        review.clickText("发布")
        assertEquals("请评价医生沟通能力", toast())
        review.rate(R.id.rating_bar_goutong, 5f)
        review.clickText("发布")
        assertEquals("请评价医生服务态度", toast())
        // No comment is stored while any rating is missing.
        assertTrue(server.rows("doctor_comments").none { it.get("orderCode")?.asString == code })
        review.rate(R.id.rating_bar_service, 5f)
        review.clickText("发布")
        waitFor("review stored") { server.rows("doctor_comments").any { it.get("orderCode")?.asString == code } }
        // The content box was left blank, so the server stores the default praise text instead.
        assertEquals("对方未发表文字评价,系统默认好评!",
            server.rows("doctor_comments").single { it.get("orderCode")?.asString == code }.get("content").asString)
    }
}
