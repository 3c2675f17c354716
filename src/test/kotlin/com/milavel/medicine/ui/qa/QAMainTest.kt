/*
 * Robolectric tests of QAMainActivity, opened directly. Signed out, it lists the server's
 * questions, at most 20, and a tapped question opens QADetailActivity with its id. The ask button
 * needs a login: a signed-out user is sent to SMS login, and a signed-in one to AskActivity.
 * listed gathers the questions from every question list on the screen.
 */
package com.milavel.medicine.ui.qa

import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.milavel.base.basic.BaseRecyclerAdapter
import com.milavel.medicine.R
import com.milavel.medicine.ui.ContentKit
import com.milavel.medicine.ui.ContentKit.allViews
import com.milavel.medicine.ui.ContentKit.idle
import com.milavel.medicine.ui.ContentKit.server
import com.milavel.medicine.ui.ContentKit.toast
import com.milavel.medicine.ui.ContentKit.waitFor
import com.milavel.medicine.ui.account.activity.SmsLoginActivity
import com.milavel.medicine.ui.qa.activity.AskActivity
import com.milavel.medicine.ui.qa.activity.QADetailActivity
import com.milavel.medicine.ui.qa.activity.QAMainActivity
import com.milavel.medicine.ui.qa.bean.QABean
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.junit.Rule

/** The QA home (its home-grid entry is not in the grid, so it is opened directly). */
@RunWith(RobolectricTestRunner::class)
class QAMainTest {

    @get:Rule
    val fresh = ContentKit.Fresh()

    /**
     * The cast is unchecked because generics are erased: as? only checks for BaseRecyclerAdapter,
     * and flatMap joins the items of every list that matches.
     */
    @Suppress("UNCHECKED_CAST")
    private fun QAMainActivity.listed(): List<QABean> =
        allViews().filterIsInstance<RecyclerView>().mapNotNull { it.adapter as? BaseRecyclerAdapter<QABean> }.flatMap { it.items }

    /** The server's questions are listed; one opens its detail. */
    @Test
    fun questionsAreListedAndOpen() {
        ContentKit.logout()
        val a = Robolectric.buildActivity(QAMainActivity::class.java).setup().get()
        waitFor("questions listed") { a.listed().isNotEmpty() }
        val stored = server.rows("questions").associate { it.get("id").asString to it.get("content").asString }
        // The list shows one page of at most 20 rows, so 25 stored questions give 20 rows and 3
        // give 3.
        assertEquals(minOf(20, stored.size), a.listed().size)
        // Each listed question must carry the content stored for its id.
        assertTrue(a.listed().all { stored[it.id] == it.content })

        val first = a.listed().first()
        val rv = a.allViews().filterIsInstance<RecyclerView>().first()
        // The RecyclerView must be measured and laid out before it has a view holder for position
        // 0.
        rv.measure(0, 0); rv.layout(0, 0, 1000, 4000)
        rv.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val next = shadowOf(a).nextStartedActivity
        // The detail screen gets the question id in its param extra.
        assertEquals(first.id, next.getStringExtra("param"))
        val detail = Robolectric.buildActivity(QADetailActivity::class.java, next).setup().get()
        waitFor("question shown") { detail.findViewById<TextView>(R.id.tv_question).text.toString() == first.content }
    }

    /** Asking needs a login; signed in, the ask screen opens. */
    @Test
    fun askNeedsALogin() {
        ContentKit.logout()
        var a = Robolectric.buildActivity(QAMainActivity::class.java).setup().get()
        a.findViewById<android.view.View>(R.id.view_submit).performClick()
        idle()
        assertEquals("请登录", toast())
        // Signed out, the tap shows the login toast and starts SmsLoginActivity instead of the ask
        // screen.
        assertEquals(SmsLoginActivity::class.java.name, shadowOf(a).nextStartedActivity.component!!.className)

        ContentKit.login()
        a = Robolectric.buildActivity(QAMainActivity::class.java).setup().get()
        a.findViewById<android.view.View>(R.id.view_submit).performClick()
        assertEquals(AskActivity::class.java.name, shadowOf(a).nextStartedActivity.component!!.className)
    }
}
