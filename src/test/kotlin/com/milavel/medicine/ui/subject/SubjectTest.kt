/*
 * Covers the topic pages: SubjectActivity lists the articles of a QALabel, and
 * SubjectDetailActivity shows an article that readers comment on or collect. listed() gathers
 * every SubjectBean held by the screen's RecyclerView adapters, so list checks don't depend on
 * which rows are drawn; openArticle opens article "1" and waits for its title. The comment tests
 * go through the dialog opened from tv_hint and check the server's subject_comments rows as well
 * as the toast. Fresh runs without login here, so each test logs in or out itself.
 */
package com.milavel.medicine.ui.subject

import android.app.Activity
import android.content.Intent
import android.view.ViewGroup
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.milavel.base.basic.BaseRecyclerAdapter
import com.milavel.medicine.R
import com.milavel.medicine.ui.ContentKit
import com.milavel.medicine.ui.ContentKit.allViews
import com.milavel.medicine.ui.ContentKit.clickText
import com.milavel.medicine.ui.ContentKit.drawnRow
import com.milavel.medicine.ui.ContentKit.idle
import com.milavel.medicine.ui.ContentKit.server
import com.milavel.medicine.ui.ContentKit.tap
import com.milavel.medicine.ui.ContentKit.toast
import com.milavel.medicine.ui.ContentKit.views
import com.milavel.medicine.ui.ContentKit.waitFor
import com.milavel.medicine.ui.qa.bean.QALabel
import com.milavel.medicine.ui.subject.activity.SubjectActivity
import com.milavel.medicine.ui.subject.activity.SubjectDetailActivity
import com.milavel.medicine.ui.subject.bean.SubjectBean
import com.google.android.material.appbar.AppBarLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class SubjectTest {

    @get:Rule
    val fresh = ContentKit.Fresh()

    /**
     * The element type of the adapter can't be checked at runtime, hence the suppressed warning;
     * as? only drops adapters that are not a BaseRecyclerAdapter.
     */
    @Suppress("UNCHECKED_CAST")
    private fun Activity.listed(): List<SubjectBean> =
        allViews().filterIsInstance<RecyclerView>()
            .mapNotNull { it.adapter as? BaseRecyclerAdapter<SubjectBean> }
            .flatMap { it.items }

    /** A topic opens its article list, read from the server by the label id. */
    @Test
    fun topicListsItsArticles() {
        // The label's id "1" is what the article list is read by.
        val a = Robolectric.buildActivity(SubjectActivity::class.java,
            Intent().putExtra("param", QALabel("1", "高血压"))).setup().get()
        waitFor("topic list loaded") { a.listed().isNotEmpty() }
        // Every listed article is expected to have a non-empty title.
        assertTrue(a.listed().all { it.title.isNotEmpty() })
        // A tap on an article opens its detail with the article's id.
        val first = a.listed().first()
        a.allViews().filterIsInstance<RecyclerView>().first().let { rv ->
            rv.measure(0, 0); rv.layout(0, 0, 1000, 4000)
            rv.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        }
        val next = shadowOf(a).nextStartedActivity
        // The started intent carries the tapped article's id in "param".
        assertEquals(first.id, next.getStringExtra("param"))
    }

    private fun openArticle(): SubjectDetailActivity {
        val a = Robolectric.buildActivity(SubjectDetailActivity::class.java,
            Intent().putExtra("param", "1")).setup().get()
        // The article loads asynchronously, so the title text is the signal that the page is
        // filled.
        waitFor("article loaded") { a.findViewById<android.widget.TextView>(R.id.tv_title)?.text?.isNotEmpty() == true }
        return a
    }

    /** A logged-in reader comments on an article; the server keeps the comment, listed under the article once it is scrolled up. */
    @Test
    fun readerCommentsOnArticle() {
        ContentKit.login()
        val a = openArticle()
        tap(a.findViewById(R.id.tv_hint), "我来评论...")
        val sheet = ShadowDialog.getLatestDialog()
        // The text goes into the first EditText of the dialog's decor view.
        ContentKit.views(sheet.window!!.decorView).filterIsInstance<EditText>().first().setText("讲得很清楚")
        ContentKit.views(sheet.window!!.decorView).first { it is android.widget.TextView && it.text == "发送" }.performClick()
        // The comment is checked on the server's rows, not only on the screen.
        waitFor("comment stored") { server.rows("subject_comments").any { it.get("content").asString == "讲得很清楚" } }
        waitFor("toast") { toast() == "评论成功" }
        // Collapsing the app bar without animation brings the comment list into view, as a reader
        // scrolling up would.
        a.findViewById<AppBarLayout>(R.id.layout_appbar).setExpanded(false, false)
        // drawnRow is asked for the row that shows the comment text.
        a.findViewById<ViewGroup>(R.id.fragment_container).let { views(it).filterIsInstance<RecyclerView>().first() }.drawnRow("讲得很清楚")
    }

    /** An empty comment is refused before any request; logged out, the screen asks to log in. */
    @Test
    fun commentChecksAndLoginGate() {
        ContentKit.login()
        var a = openArticle()
        // Counting the rows before the send lets the test show that the refused comment added
        // none.
        val before = server.rows("subject_comments").size
        a.findViewById<android.view.View>(R.id.tv_hint).performClick()
        // Send is tapped while the EditText is still empty.
        ContentKit.views(ShadowDialog.getLatestDialog().window!!.decorView)
            .first { it is android.widget.TextView && it.text == "发送" }.performClick()
        idle()
        assertEquals("请输入评论内容", toast())
        assertEquals(before, server.rows("subject_comments").size)

        // After logout the article is opened again; collect is the gated action.
        ContentKit.logout()
        a = openArticle()
        a.findViewById<android.view.View>(R.id.iv_collect).performClick()
        idle()
        // Only the class name's ending is checked, so any activity whose name ends in
        // LoginActivity passes.
        assertTrue(shadowOf(a).nextStartedActivity.component!!.className.endsWith("LoginActivity"))
    }
}
