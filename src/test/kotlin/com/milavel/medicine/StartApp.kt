/*
 * The helpers work together so that each step reaches a screen only by clicking on the screen
 * before it. Robolectric only records startActivity calls, so next turns the last recorded intent
 * into a live activity. show runs idle, gathers visible texts depth-first and draws the root into
 * a bitmap. tabs clicks each visible bottom button in turn. ContentKit.login has to run between
 * the two launches so that the second launch takes the signed-in path.
 */
package com.milavel.medicine

import android.app.Activity
import android.app.Dialog
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.milavel.base.utils.SharedPreferencesHelper
import com.milavel.medicine.main.nav.NavigationButton
import com.milavel.medicine.ui.ContentKit
import com.milavel.medicine.ui.ContentKit.idle
import com.milavel.medicine.ui.ContentKit.waitFor
import com.milavel.medicine.ui.account.activity.GatherActivity
import java.io.File
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog

/**
 * The start command (see README): launches the app as the launcher does, on a first run and on a
 * later run, against the back-end stand-in, follows the app's own navigation to MainActivity and
 * its five tabs, prints each screen's visible texts and saves a screenshot of it in target/start.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {

    @get:Rule
    val fresh = ContentKit.Fresh()

    private val out = File("target/start").apply { mkdirs() }

    private fun texts(view: View, into: MutableList<String>) {
        // An invisible or gone view cuts off its whole subtree, so texts inside hidden containers
        // are left out.
        if (view.visibility != View.VISIBLE) return
        // Newlines become spaces so that each screen stays on the single printed line joined by "
        // | ".
        if (view is TextView && view.text.isNotBlank()) into += view.text.toString().replace('\n', ' ')
        if (view is ViewGroup) for (i in 0 until view.childCount) texts(view.getChildAt(i), into)
    }

    private fun show(name: String, root: View) {
        idle()
        val lines = mutableListOf<String>()
        texts(root, lines)
        println("== $name: " + lines.joinToString(" | "))
        // A view that has not been laid out reports 0. The bitmap then falls back to 1080×1920,
        // because createBitmap rejects a zero size.
        val width = root.width.takeIf { it > 0 } ?: 1080
        val height = root.height.takeIf { it > 0 } ?: 1920
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        // PNG is lossless, so the quality of 100 is ignored. A file of the same name from an
        // earlier run is overwritten.
        File(out, "$name.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }

    private fun show(name: String, activity: Activity) = show(name, activity.window.decorView)

    private fun next(from: Activity): Activity {
        // The intent is looked up on the activity first, then on the application, because a start
        // made through the application context is recorded there. nextStartedActivity also removes
        // the intent, so each call sees the following start.
        val intent = shadowOf(from).nextStartedActivity ?: shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        @Suppress("UNCHECKED_CAST")
        val cls = Class.forName(intent.component!!.className) as Class<Activity>
        // setup() runs create, start, postCreate, resume and visible, so the returned activity is
        // on screen and holds the intent's extras.
        return Robolectric.buildActivity(cls, intent).setup().get()
    }

    /**
     * The latest dialog counts as the rules dialog only while it is showing and contains a tvSure
     * view; any other dialog gives null.
     */
    private fun ruleDialog(): Dialog? = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing && it.findViewById<View>(R.id.tvSure) != null }

    @Test
    fun start() {
        println("server stand-in at " + ContentKit.server.baseUrl())
        // first run of this version
        val launch = Robolectric.buildActivity(LaunchActivity::class.java).setup().get()
        show("1-launch", launch)
        // The dialog may appear only after setup returns, so the test polls for it rather than
        // reading it at once.
        waitFor("rule dialog") { ruleDialog() != null }
        show("2-rules", ruleDialog()!!.window!!.decorView)
        ruleDialog()!!.findViewById<View>(R.id.tvSure).performClick()
        // next is called only once launch is finishing, after confirming the rules has had its
        // effect.
        waitFor("guide opened") { launch.isFinishing }
        val guide = next(launch)
        show("3-guide", guide)
        guide.findViewById<View>(R.id.tv_guide_skip).performClick()
        val gather = next(guide) as GatherActivity
        show("4-questionnaire", gather)
        gather.findViewById<View>(R.id.tv_skip).performClick()
        waitFor("main opened") { gather.isFinishing }
        tabs("5-main", next(gather) as MainActivity)

        // a later run, signed in (as the app's login screens would leave it)
        ContentKit.login()
        val again = Robolectric.buildActivity(LaunchActivity::class.java).setup().get()
        waitFor("main opened again") { again.isFinishing }
        tabs("6-later-run-main", next(again) as MainActivity)
        // Prints the first_install value stored during the first run, or -1 if none was written.
        println("first install stored: " + SharedPreferencesHelper[again, "first_install", -1])
    }

    private fun tabs(name: String, main: MainActivity) {
        val ids = listOf(R.id.nav_item_home, R.id.nav_item_mall, R.id.nav_item_apply, R.id.nav_item_notice, R.id.nav_item_me)
        for ((i, id) in ids.withIndex()) {
            val button = main.findViewById<NavigationButton>(id)
            // Hidden buttons are skipped, but i still counts them, so each file name keeps the
            // tab's place in ids.
            if (button.visibility != View.VISIBLE) continue
            button.performClick()
            // The sleep gives real time to any work off the main thread before idle() and the
            // screenshot.
            Thread.sleep(300)
            idle()
            show("$name-tab$i", main)
        }
    }
}
