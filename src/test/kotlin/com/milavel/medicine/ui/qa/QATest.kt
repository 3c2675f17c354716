/*
 * Robolectric tests of asking and answering questions against the test server. AskActivity stores
 * a typed question and refuses a blank one, and QADetailActivity's comment sheet stores an answer
 * under the question's id. The longest test builds its data through VRetrofit.service under three
 * logins in turn: asker, then answerer, then asker again. It then checks on the detail screen what
 * the asker is offered, that a follow-up is stored under the answer, and that the answer row is
 * drawn whole inside every parent.
 */
package com.milavel.medicine.ui.qa

import android.content.Intent
import android.graphics.Rect
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import com.milavel.medicine.R
import com.milavel.medicine.ui.ContentKit
import com.milavel.medicine.ui.qa.activity.AskAppendActivity
import com.milavel.medicine.ui.ContentKit.tap
import com.milavel.medicine.ui.ContentKit.shown
import com.milavel.medicine.ui.ContentKit.clickText
import com.milavel.medicine.ui.ContentKit.form
import com.milavel.medicine.ui.ContentKit.row
import com.milavel.medicine.ui.ContentKit.texts
import com.milavel.medicine.ui.qa.adapter.AnswerAdapter
import com.milavel.medicine.net.VRetrofit
import com.milavel.base.config.AccountHelper
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.appbar.AppBarLayout
import com.milavel.medicine.ui.ContentKit.drawnRow
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.toRequestBody
import org.robolectric.annotation.Config
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import javax.imageio.ImageIO
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertTrue
import com.milavel.medicine.ui.ContentKit.idle
import com.milavel.medicine.ui.ContentKit.server
import com.milavel.medicine.ui.ContentKit.toast
import com.milavel.medicine.ui.ContentKit.type
import com.milavel.medicine.ui.ContentKit.waitFor
import com.milavel.medicine.ui.qa.activity.AskActivity
import com.milavel.medicine.ui.qa.activity.QADetailActivity
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class QATest {

    @get:Rule
    val fresh = ContentKit.Fresh()

    /** A logged-in user asks a question; the server keeps it under the user. */
    @Test
    fun askAQuestion() {
        ContentKit.login()
        val a = Robolectric.buildActivity(AskActivity::class.java).setup().get()
        idle()
        a.type(R.id.et_content, "饭后血糖偏高怎么办？")
        a.clickText("提交")
        // The question is stored after the click, so the test waits for it in the server's
        // questions table before checking the toast.
        waitFor("question stored") { server.rows("questions").any { it.get("content").asString == "饭后血糖偏高怎么办？" } }
        waitFor("toast") { toast() == "提交成功" }
    }

    /** An empty question is refused and nothing is sent. */
    @Test
    fun emptyQuestionIsRefused() {
        ContentKit.login()
        val a = Robolectric.buildActivity(AskActivity::class.java).setup().get()
        val before = server.rows("questions").size
        // A question of spaces only counts as empty: the toast appears and the question count does
        // not change.
        a.type(R.id.et_content, "   ")
        a.clickText("提交")
        idle()
        assertEquals("请输入您要提问的问题！", toast())
        assertEquals(before, server.rows("questions").size)
    }

    /** An answer written on the question's page is stored for that question; an empty one is refused. */
    @Test
    fun answerAQuestion() {
        ContentKit.login()
        val a = Robolectric.buildActivity(QADetailActivity::class.java, Intent().putExtra("param", "1")).setup().get()
        waitFor("question shown") { a.findViewById<TextView>(R.id.tv_question).text.isNotEmpty() }
        a.findViewById<View>(R.id.bt_comment).performClick()
        // The comment sheet is a dialog, found as the latest one Robolectric has shown.
        val sheet = ShadowDialog.getLatestDialog().window!!.decorView
        // The send button is kept, so the second tap, made after text is entered, goes to the same
        // view.
        val send = ContentKit.views(sheet).first { it is TextView && it.text == "发送" }
        send.performClick()
        idle()
        assertEquals("请输入回答内容！", toast())
        ContentKit.views(sheet).filterIsInstance<EditText>().first().setText("多喝水，少吃盐")
        send.performClick()
        // The stored answer must carry qid "1", the question it was written on.
        waitFor("answer stored") {
            server.rows("answers").any { it.get("content").asString == "多喝水，少吃盐" && it.get("qid").asString == "1" }
        }
        waitFor("toast") { toast() == "评论成功" }
    }

    /** The asker is offered 最佳回答 on an answer; a follow-up (追问) to it and a supplement (补充, with a picture) to the question are kept each in its own place; the page scrolls to the answer below the picture. */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    fun askerFollowsUpAndSupplementsAndIsOfferedTheBestAnswer() {
        val asker = ContentKit.newPhone()
        ContentKit.loginUser(asker)
        // The question is created through the service while the asker is logged in, so it belongs
        // to the asker.
        runBlocking { VRetrofit.service.ask(form("content" to "孩子夜里磨牙怎么办？", "labels" to "")) }
        val qid = server.rows("questions").first { it.get("content").asString == "孩子夜里磨牙怎么办？" }.get("id").asString
        ContentKit.loginUser()
        // A second new account answers it, sending type "2" and its own user id as did.
        runBlocking { VRetrofit.service.commentDQA(form("id" to qid, "type" to "2", "did" to AccountHelper.getUserId(), "content" to "补钙并减少睡前兴奋")) }
        ContentKit.loginAs(asker, "123456")
        val asked = Robolectric.buildActivity(QADetailActivity::class.java, Intent().putExtra("param", qid)).setup().get()
        // The supplement button is waited for because it shows only after the detail has loaded
        // for the asker.
        waitFor("supplement offered to the asker") { asked.findViewById<View>(R.id.bt_support).isShown }
        tap(asked.shown(R.id.bt_support), "补充问题")
        assertEquals(qid, ContentKit.started(asked, AskAppendActivity::class.java).getStringExtra("param"))
        // A 1020 by 1020 PNG is encoded in memory to serve as the supplement's picture.
        val pic = ByteArrayOutputStream().also { ImageIO.write(BufferedImage(1020, 1020, BufferedImage.TYPE_INT_RGB), "png", it) }.toByteArray()
        // The supplement is sent straight to the service as a multipart form with id, content and
        // one picArr[] file part; AskAppendActivity's screen is not used.
        runBlocking { VRetrofit.service.supplyAsk(MultipartBody.Builder().setType(MultipartBody.FORM).addFormDataPart("id", qid).addFormDataPart("content", "已经持续两个月")
            .addFormDataPart("picArr[]", "pic.png", pic.toRequestBody("image/png".toMediaType())).build()) }
        // A new detail screen is built so that it loads the question with its supplement and
        // picture.
        val a = Robolectric.buildActivity(QADetailActivity::class.java, Intent().putExtra("param", qid)).setup().get()
        fun answers() = ContentKit.views(a.window.decorView).filterIsInstance<RecyclerView>().firstOrNull { it.adapter is AnswerAdapter }
        waitFor("answers list") { answers() != null }
        waitFor("picture drawn") { a.findViewById<ViewGroup>(R.id.view_item).childCount == 1 }
        // Collapsing the app bar without animation gives the list room to draw the answer row
        // below the picture; nothing happens if there is not exactly one app bar.
        ContentKit.views(a.window.decorView).filterIsInstance<AppBarLayout>().singleOrNull()?.setExpanded(false, false)
        val row = answers()!!.drawnRow("答：补钙并减少睡前兴奋")
        assertTrue(ContentKit.views(row).any { it is TextView && it.text == "最佳回答" })
        ContentKit.views(row).first { it is TextView && it.text == "追问" }.performClick()
        val sheet = ShadowDialog.getLatestDialog().window!!.decorView
        ContentKit.views(sheet).filterIsInstance<EditText>().first().setText("每晚都会吗？")
        ContentKit.views(sheet).first { it is TextView && it.text == "发送" }.performClick()
        waitFor("follow-up shown under the answer") { a.texts().any { it.contains("每晚都会吗？") } }
        // The row is looked up again after the follow-up is shown, rather than reusing the earlier
        // view.
        val shown = answers()!!.drawnRow("答：补钙并减少睡前兴奋")
        assertTrue(ContentKit.views(shown).any { (it as? TextView)?.text?.contains("每晚都会吗？") == true })
        val r = Rect(0, 0, shown.width, shown.height)
        var v: View = shown
        // Walking up from the row, r is moved into each parent's coordinates, and it must stay
        // inside that parent's size. For example, a row at top 300 in a list scrolled by 100 gives
        // a top of 200. The loop ends at the root, whose parent is not a ViewGroup.
        while (v.parent is ViewGroup) { // drawn whole: within each parent up to the screen
            val p = v.parent as ViewGroup
            r.offset(v.left - p.scrollX, v.top - p.scrollY)
            assertTrue("answer and its follow-up drawn whole: $r in ${p.width}x${p.height}", Rect(0, 0, p.width, p.height).contains(r))
            v = p
        }
        val answer = server.rows("answers").single { it.get("qid").asString == qid }
        // single() also checks that exactly one follow-up exists; its pid must be the answer's id.
        assertEquals(answer.get("id").asString, server.rows("answer_follows").single().get("pid").asString)
        assertEquals("已经持续两个月", server.rows("questions").single { it.get("id").asString == qid }.get("replenish_content").asString)
        // The supplement is shown under the question, with a prefix before the stored text.
        assertEquals("补充问题：已经持续两个月", a.findViewById<TextView>(R.id.tv_question_).text.toString())
    }
}
