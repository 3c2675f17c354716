/*
 * Robolectric tests of the AI doctor screen reached from the home grid, the six web pages it
 * opens, the complaint dialog on those pages, and DeepSeekViewModel's answer call. A user signs in
 * before each test. Each screen is built from the intent the previous one recorded with
 * nextStartedActivity, so every test walks the path a user would take. Expected values come from
 * AccountHelper's user id and from ContentKit.server's "doctors" rows.
 */
package com.milavel.medicine.ui.ai

import android.os.Looper
import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.milavel.base.basic.BaseRecyclerAdapter
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.milavel.base.config.AccountHelper
import com.milavel.medicine.MainActivity
import com.milavel.medicine.R
import com.milavel.medicine.WebActivity
import com.milavel.medicine.main.bean.HomeType
import com.milavel.medicine.ui.ContentKit
import com.milavel.medicine.ui.ContentKit.clickText
import com.milavel.medicine.ui.ContentKit.idle
import com.milavel.medicine.ui.ContentKit.server
import com.milavel.medicine.ui.ContentKit.tap
import com.milavel.medicine.ui.ContentKit.texts
import com.milavel.medicine.ui.ContentKit.toast
import com.milavel.medicine.ui.ContentKit.waitFor
import com.milavel.medicine.view.OWebView
import okhttp3.MultipartBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration
import org.junit.Rule

/** The AI doctor's entries, the complaint on its pages, and its answer call. */
@RunWith(RobolectricTestRunner::class)
class DeepSeekTest {

    @get:Rule
    val fresh = ContentKit.Fresh()

    /**
     * titles and entries are parallel lists. The entry at index i opens the page titled titles[i],
     * and that page's URL carries type=i+1.
     */
    private val titles = listOf("AI健康问答", "AI亚健康筛查", "AI健康管理方案", "AI智能设备调理", "AI找医生", "AI客服")
    private val entries = listOf(R.id.ivAiType01, R.id.ivAiType02, R.id.ivAiType03, R.id.ivAiType04, R.id.ivAiType05, R.id.ivAiType06)

    @Before
    fun setUp() = ContentKit.login()

    /** The AI doctor screen, opened from the home grid's "AI医生". */
    @Suppress("UNCHECKED_CAST")
    private fun openAiDoctor(): DeepSeekAnswerActivity {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        idle()
        val rv = main.findViewById<RecyclerView>(R.id.recycler_type)
        // The entry is found by name, so a change in the grid's order does not matter. A missing
        // name gives -1, and the !! below then fails the test.
        val pos = (rv.adapter as BaseRecyclerAdapter<HomeType>).items.indexOfFirst { it.name == "AI医生" }
        // An exact 6000x400 size lays out the whole grid, so the entry at pos has a bound view
        // holder to click.
        rv.measure(View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY))
        rv.layout(0, 0, 6000, 400)
        rv.findViewHolderForAdapterPosition(pos)!!.itemView.performClick()
        // Building the activity from the recorded intent passes along the extras the click put
        // into it.
        return Robolectric.buildActivity(DeepSeekAnswerActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
    }

    private fun page(ai: DeepSeekAnswerActivity, entry: Int): WebActivity {
        tap(ai.findViewById(entry), titles[entries.indexOf(entry)])
        return Robolectric.buildActivity(WebActivity::class.java, shadowOf(ai).nextStartedActivity).setup().get()
    }

    /** Each of the six entries opens its AI page for the signed-in user; the first four offer a complaint. */
    @Test
    fun entriesOpenTheirPages() {
        val ai = openAiDoctor()
        entries.forEachIndexed { i, id ->
            val page = page(ai, id)
            assertEquals(titles[i], page.findViewById<QMUITopBarLayout>(R.id.topbar).titleView!!.text.toString())
            // The Robolectric shadow's lastLoadedUrl is the last URL the page's OWebView was given
            // to load.
            val url = shadowOf(ContentKit.views(page.window.decorView).filterIsInstance<OWebView>().first()).lastLoadedUrl
            // For the third entry and a user id of 7, the URL must contain "type=3&uid=7&". The
            // trailing & stops a longer id that starts with 7 from matching.
            assertTrue(url, url.contains("type=${i + 1}&uid=${AccountHelper.getUserId()}&"))
            // Indices 0 to 3 must offer the complaint and the last two must not. The title is the
            // failure message.
            assertEquals(titles[i], i < 4, page.texts().contains("投诉"))
        }
    }

    /** An empty complaint is refused; a written one is acknowledged. */
    @Test
    fun complaintNeedsText() {
        val page = page(openAiDoctor(), R.id.ivAiType01)
        page.clickText("投诉")
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<View>(R.id.tvSure).performClick()
        idle()
        assertEquals("请输入投诉内容", toast())
        // A refused complaint leaves the dialog open for input.
        assertTrue(dialog.isShowing)
        dialog.findViewById<EditText>(R.id.etInfo).setText("回答不准确")
        dialog.findViewById<View>(R.id.tvSure).performClick()
        assertFalse(dialog.isShowing)
        // This advances the paused main looper by one second, so work posted with a delay runs
        // before the toast is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals("投诉成功", toast())
    }

    /** The answer call finds the doctor whose speciality matches the question. */
    @Test
    fun answerFindsADoctor() {
        val vm = DeepSeekViewModel()
        vm.deepseekAnswer(MultipartBody.Builder().setType(MultipartBody.FORM).addFormDataPart("content", "冠心病").build())
        waitFor("answer") { vm.deepseek.value != null }
        // The expected doctor is the first server row whose speciality contains the question's
        // term. If several rows match, the call must return that same first one.
        val doctor = server.rows("doctors").first { it.get("speciality").asString.contains("冠心病") }
        assertEquals(doctor.get("username").asString, vm.deepseek.value!!.username)
    }
}
