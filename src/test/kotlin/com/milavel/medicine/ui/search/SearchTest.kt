/*
 * Robolectric tests of search. When the IME search action fires, SearchActivity sends the word in
 * its box and shows a count line for the results. It refuses an empty box with a toast, and after
 * back it shows the earlier words as history. SearchCommonActivity, given a question search for a
 * label, shows that label's count without any typing.
 */
package com.milavel.medicine.ui.search

import android.content.Intent
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import com.milavel.medicine.R
import com.milavel.medicine.ui.ContentKit
import com.milavel.medicine.ui.ContentKit.idle
import com.milavel.medicine.ui.ContentKit.texts
import com.milavel.medicine.ui.ContentKit.toast
import com.milavel.medicine.ui.ContentKit.views
import com.milavel.medicine.ui.ContentKit.waitFor
import com.milavel.medicine.ui.search.activity.SearchActivity
import com.milavel.medicine.ui.search.activity.SearchCommonActivity
import com.milavel.medicine.ui.search.activity.SearchParam
import com.milavel.medicine.ui.search.activity.Type
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SearchTest {

    @get:Rule
    val fresh = ContentKit.Fresh()

    /** The global search shows the server's results for each word typed, with their count; back shows both words in the history. */
    @Test
    fun globalSearchShowsResults() {
        val a = Robolectric.buildActivity(SearchActivity::class.java).setup().get()
        idle()
        val box = a.findViewById<EditText>(R.id.search_view)
        // Each search sets the box, idles, fires the search action and waits for a count line that
        // ends with that word, so a line left over from the previous word does not count.
        fun search(word: String) {
            box.setText(word)
            idle()
            box.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
            waitFor("results of $word") { a.texts().any { it.startsWith("共找到") && it.endsWith("“$word”相关的内容") } }
        }
        search("高血压")
        // The server's data has two results for this word.
        assertTrue(a.texts().contains("共找到2条与“高血压”相关的内容"))
        search("感冒")
        // Back leaves the results and returns to the history view.
        a.onBackPressed()
        idle()
        val history = a.findViewById<View>(R.id.flex_end)
        assertTrue(history.isShown)
        // The history tags are compared as a set, so their order is not checked.
        assertEquals(setOf("高血压", "感冒"), views(history).filterIsInstance<TextView>().map { it.text.toString() }.toSet())
    }

    /** An empty search is refused with a hint. */
    @Test
    fun emptySearchIsRefused() {
        val a = Robolectric.buildActivity(SearchActivity::class.java).setup().get()
        a.findViewById<EditText>(R.id.search_view).onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        idle()
        assertEquals("请输入搜索的内容", toast())
    }

    /** A label tapped on a question opens the question search with that label, and its results are counted. */
    @Test
    fun labelSearchOfQuestions() {
        val a = Robolectric.buildActivity(SearchCommonActivity::class.java,
            Intent().putExtra("param", SearchParam(Type.TYPE_QA, "内科"))).setup().get()
        waitFor("count shown") { a.findViewById<TextView>(R.id.tv_count).text.isNotEmpty() }
        assertEquals("共找到1条与“内科”相关的问答", a.findViewById<TextView>(R.id.tv_count).text.toString())
    }
}
