/*
 * Checks two pieces of the base layer under Robolectric: the login cache kept by AccountHelper,
 * and how BaseRecyclerAdapter handles its footer. The account test logs in, throws away
 * AccountHelper.instances and calls init again, so the user has to come back from storage, and
 * then clears it. The adapter test runs a footer-mode adapter and a plain one through resetItem,
 * addAll, setState and bindViewHolder, then reads the views they create.
 */
package com.milavel.base

import android.app.Application
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.milavel.base.basic.BaseRecyclerAdapter
import com.milavel.base.config.AccountHelper
import com.milavel.base.config.User
import com.milavel.medicine.ui.ContentKit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class BaseLayerTest {

    @get:Rule
    val fresh = ContentKit.Fresh()

    private val app: Application = RuntimeEnvironment.getApplication()

    @Test
    fun accountLoginSurvivesReloadAndClears() {
        AccountHelper.init(app)
        assertFalse(AccountHelper.isLogin())
        assertTrue(AccountHelper.login(User(id = "7", token = "t-7", phone = "13800000000")))
        // Setting instances to null before the second init makes AccountHelper build itself again
        // from the application. The asserts after it pass only if the login outlived the in-memory
        // object.
        AccountHelper.instances = null
        AccountHelper.init(app)
        assertTrue(AccountHelper.isLogin())
        assertEquals("7", AccountHelper.getUserId())
        AccountHelper.setIsPush(0)
        assertEquals(0, AccountHelper.getIsPush())
        AccountHelper.clearUserCache()
        assertFalse(AccountHelper.isLogin())
        // After clearUserCache the token reads back as an empty string rather than null.
        assertEquals("", AccountHelper.getToken())
    }

    /**
     * A minimal adapter whose normal rows are bare TextViews holding the item string, so bound
     * text can be read straight from itemView.
     */
    private class TextAdapter(mode: Int) : BaseRecyclerAdapter<String>(RuntimeEnvironment.getApplication(), mode) {
        override fun onCreateDefaultViewHolder(parent: ViewGroup?, type: Int): RecyclerView.ViewHolder =
            object : RecyclerView.ViewHolder(TextView(mContext)) {}

        override fun onBindDefaultViewHolder(holder: RecyclerView.ViewHolder?, item: String?, position: Int) {
            (holder!!.itemView as TextView).text = item
        }
    }

    @Test
    fun adapterFooterFollowsState() {
        val adapter = TextAdapter(BaseRecyclerAdapter.ONLY_FOOTER)
        adapter.resetItem(listOf("a", "b"))
        // Two items plus the footer row that ONLY_FOOTER adds gives 2 + 1 = 3, and the footer sits
        // at position 2, just after the last item.
        assertEquals(3, adapter.itemCount)
        assertEquals(BaseRecyclerAdapter.VIEW_TYPE_FOOTER, adapter.getItemViewType(2))
        val parent = FrameLayout(app)
        val footer = adapter.onCreateViewHolder(parent, BaseRecyclerAdapter.VIEW_TYPE_FOOTER)
        adapter.setState(BaseRecyclerAdapter.STATE_NO_MORE, false)
        adapter.bindViewHolder(footer, 2)
        // In STATE_NO_MORE the footer view is read as a TextView, and its text is expected to
        // equal adapter.footerHint.
        assertEquals(adapter.footerHint, (footer.itemView as TextView).text.toString())
        adapter.setState(BaseRecyclerAdapter.STATE_HIDE, false)
        adapter.bindViewHolder(footer, 2)
        assertEquals(View.GONE, footer.itemView.visibility)
        // Position 5 lies past both items and the footer; getItem is expected to give null, not
        // throw.
        assertNull(adapter.getItem(5))

        val plain = TextAdapter(BaseRecyclerAdapter.NEITHER)
        plain.addAll(listOf("x"))
        // NEITHER adds no footer, so itemCount is just the one item.
        assertEquals(1, plain.itemCount)
        val holder = plain.onCreateViewHolder(parent, BaseRecyclerAdapter.VIEW_TYPE_NORMAL)
        plain.bindViewHolder(holder, 0)
        assertEquals("x", (holder.itemView as TextView).text.toString())
    }
}
