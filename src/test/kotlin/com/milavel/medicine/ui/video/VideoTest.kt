/*
 * Drives the video hall and the video detail screen under Robolectric with the fresh rule, without
 * logging in by default. The hall test polls every RecyclerView in the hall for VideoBean items.
 * The other tests log in first, then open the detail screen for video "5", the paid video, through
 * openVideo, which waits for the title before any tap. Each test's outcome is read from the
 * server's rows, the started activity or the last toast.
 */
package com.milavel.medicine.ui.video

import android.content.Intent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.milavel.base.basic.BaseRecyclerAdapter
import com.milavel.medicine.R
import com.milavel.medicine.ui.ContentKit
import com.milavel.medicine.ui.ContentKit.allViews
import com.milavel.medicine.ui.ContentKit.idle
import com.milavel.medicine.ui.ContentKit.server
import com.milavel.medicine.ui.ContentKit.tap
import com.milavel.medicine.ui.ContentKit.toast
import com.milavel.medicine.ui.ContentKit.waitFor
import com.milavel.medicine.ui.subject.activity.SubjectVideoDetailActivity
import com.milavel.medicine.ui.video.activity.VideoMainActivity
import com.milavel.medicine.ui.video.bean.VideoBean
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class VideoTest {

    @get:Rule
    val fresh = ContentKit.Fresh()

    /** The video hall shows a tab per video label and the server's videos under it. */
    @Test
    fun videoHallListsVideos() {
        val a = Robolectric.buildActivity(VideoMainActivity::class.java).setup().get()
        // as? cannot check the erased type argument, so it admits any BaseRecyclerAdapter; hence
        // the suppression.
        @Suppress("UNCHECKED_CAST")
        fun videos() = a.allViews().filterIsInstance<RecyclerView>()
            .mapNotNull { it.adapter as? BaseRecyclerAdapter<VideoBean> }.flatMap { it.items }
        // videos() walks the view tree again on each poll, because the lists fill only after the
        // server answers.
        waitFor("videos listed") { videos().isNotEmpty() }
        assertTrue(videos().all { it.title.isNotEmpty() })
    }

    /**
     * The id travels in the "param" extra. A non-empty tv_title is the sign that the detail has
     * loaded, and ?. covers a view that does not exist yet.
     */
    private fun openVideo(id: String) = Robolectric.buildActivity(SubjectVideoDetailActivity::class.java,
        Intent().putExtra("param", id)).setup().get().also { a ->
        waitFor("video loaded") { a.findViewById<android.widget.TextView>(R.id.tv_title)?.text?.isNotEmpty() == true }
    }

    /** Buying a paid video from its price block orders it on the server and goes on to pay. */
    @Test
    fun buyAPaidVideo() {
        // Logs in before the screen opens, so the detail loads for a logged-in user.
        ContentKit.login()
        val a = openVideo("5")
        // isShown needs the price block and all its ancestors to be visible, not just the block
        // itself.
        waitFor("price shown") { a.findViewById<View>(R.id.layout_money).isShown }
        tap(a.findViewById(R.id.layout_money), "购买")
        // Looks for the order in the server's rows by video id, not on screen.
        waitFor("order stored") { server.rows("video_orders").any { it.get("video_id").asString == "5" } }
        // The server keeps the order before its answer reaches the screen.
        waitFor("pay screen opened") { shadowOf(a).peekNextStartedActivity() != null }
        assertEquals("下单成功, 请去支付", toast())
        // nextStartedActivity takes the intent that the poll above only looked at; the class is
        // matched by name suffix.
        assertTrue(shadowOf(a).nextStartedActivity.component!!.className.endsWith("PayActivity"))
    }

    /** A paid video cannot be shared. */
    @Test
    fun paidVideoIsNotShared() {
        ContentKit.login()
        val a = openVideo("5")
        a.findViewById<View>(R.id.iv_share).performClick()
        // Runs the posted work from the click before the toast is read.
        idle()
        assertEquals("付费视频禁止分享！", toast())
    }
}
