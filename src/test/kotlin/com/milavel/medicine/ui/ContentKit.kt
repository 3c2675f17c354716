/*
 * Shared support for every test class in this JVM. It owns a StubServer that the app is pointed at
 * through the medicine.server system property, resets app-wide static state before each test and
 * closes screens after it. It also logs accounts in through the app's own service, waits on the
 * main looper for answers from the app's network threads, and finds, lays out and taps views.
 * Tests go through [Fresh]: fresh, then an optional login, then quiet. [fresh] must run before any
 * login because it replaces the server and clears the account. idle and waitFor underlie most
 * other helpers, and the view checks rely on an explicit layOutScreen before judging what is on
 * screen.
 */
package com.milavel.medicine.ui

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.graphics.Rect
import android.net.Uri
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import android.widget.Toast
import androidx.activity.ComponentActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import androidx.test.platform.app.InstrumentationRegistry
import com.hyphenate.chat.EMClient
import com.milavel.base.basic.BaseRecyclerAdapter
import com.milavel.base.config.AccountHelper
import com.milavel.base.config.User
import com.milavel.base.media.SelectImageActivity
import com.milavel.base.utils.SimpleToast
import com.milavel.medicine.net.VRetrofit
import com.milavel.stub.server.StubServer
import com.qmuiteam.qmui.widget.dialog.QMUIDialogMenuItemView
import java.io.File
import java.time.Duration
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.runBlocking
import okhttp3.MultipartBody
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.rules.ExternalResource
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import com.milavel.medicine.MainActivity
import com.milavel.medicine.main.bean.HomeType
import com.milavel.medicine.main.tabs.MeTabFragment
import com.milavel.medicine.R

/**
 * What the tests share: one stand-in server, a clean start for each test, a logged-in user,
 * waiting and finding views.
 *
 * All test classes run in one JVM and share the app's static state (the account in AccountHelper,
 * the event bus, the chat client, the server setting); the screens a test opens stay alive after
 * it. So each test class holds the rule [Fresh]: [fresh] before each test, [quiet] after it.
 */
object ContentKit {

    /**
     * Null until [server] is first read, and again after fresh stops it; the next read then starts
     * a new one with argument 0.
     */
    private var current: StubServer? = null

    /** The stand-in server; each use points the app at it again. */
    val server: StubServer
        get() = (current ?: StubServer.start(0).also { current = it })
            .also { System.setProperty("medicine.server", it.baseUrl()) }

    /**
     * Counts up by one per newPhone call for the life of the JVM, since the post-increment hands
     * out the old value: the first call gives "13900000700", the next "13900000701". fresh never
     * resets it, so numbers stay unique across test classes.
     */
    private var phoneNo = 13900000700L

    /** A phone number no account of this JVM has had. */
    fun newPhone() = (phoneNo++).toString()

    /**
     * The state a test starts from, whatever ran before it: a fresh stand-in server (seed data only)
     * that the app points at, nobody logged in to the app or to chat, the screens of an earlier test
     * closed, and SimpleToast's one toast made for this test's application.
     */
    fun fresh() {
        // Closing the earlier screens first cancels their calls still under way before the server
        // they talk to is stopped.
        quiet()
        // Stopped and dropped, so the next read of [server] starts a new one holding only its seed
        // data.
        current?.stop()
        current = null
        // logout reads [server], so this already starts the new server and points the app at it
        // before the stored account is cleared.
        logout()
        // The chat client keeps its own login apart from AccountHelper, so it is logged out as
        // well, here with argument true.
        EMClient.getInstance().logout(true)
        val app: Application = RuntimeEnvironment.getApplication()
        // Robolectric gives each test a new application, so the callbacks are registered once on
        // it and [opened] records only this test's screens.
        app.registerActivityLifecycleCallbacks(screens)
        // SimpleToast makes its one toast with null text, which the test toast shadow rejects:
        // hand it a toast of this test's application.
        SimpleToast::class.java.getDeclaredField("mToast").apply { isAccessible = true }
            .set(SimpleToast, Toast.makeText(app, "", Toast.LENGTH_SHORT))
    }

    /** [fresh] before each test (and [login] if [login]), [quiet] after it, whether it passed or not. */
    class Fresh(private val login: Boolean = false) : ExternalResource() {
        /**
         * Runs in this order because login needs the new server and the cleared account that fresh
         * leaves behind.
         */
        override fun before() {
            fresh()
            if (login) login()
        }

        override fun after() = quiet()
    }

    /** The screens created since [fresh], newest last. */
    private val opened = mutableListOf<Activity>()

    /**
     * Keeps [opened] in step with the application's lifecycle: a screen is added on create and
     * removed on destroy, and the other events are ignored. Screens a test destroys itself
     * therefore leave the list on their own, and quiet only meets the ones still alive.
     */
    private val screens = object : Application.ActivityLifecycleCallbacks {
        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
            opened += activity
        }

        override fun onActivityDestroyed(activity: Activity) {
            opened -= activity
        }

        override fun onActivityStarted(activity: Activity) {}
        override fun onActivityResumed(activity: Activity) {}
        override fun onActivityPaused(activity: Activity) {}
        override fun onActivityStopped(activity: Activity) {}
        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
    }

    /**
     * Closes the screens this test opened, newest first, as the system would: their view models'
     * calls still on the way are cancelled and they leave the event bus. Left open, an answer or an
     * event reaches them in a later test, where it logs an account in again or shows a toast.
     */
    fun quiet() {
        // Iterates a reversed copy, so removals made through onActivityDestroyed during the loop
        // do not disturb it. Going newest first closes a screen before the one that started it.
        for (a in opened.reversed()) {
            // Wrapped so that a throw from one screen's destroy does not stop the remaining steps
            // or the other screens.
            runCatching { InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(a) }
            // Clearing the view model store calls onCleared on each view model, which cancels the
            // coroutines it started in viewModelScope.
            runCatching { (a as? ComponentActivity)?.viewModelStore?.clear() }
            (a as? CoroutineScope)?.cancel()
            if (EventBus.getDefault().isRegistered(a)) EventBus.getDefault().unregister(a)
        }
        // Emptied even for screens whose destroy callback never ran, so the next test starts with
        // none.
        opened.clear()
    }

    /** A fresh account ([phone], [pwd]) on the server, logged in through the app's login call. */
    fun loginUser(phone: String = newPhone(), pwd: String = "123456"): User {
        // The account is added on the server first, so the login call that follows finds it.
        server.addUser(phone, pwd)
        return loginAs(phone, pwd)
    }

    /** The server's account [phone] ([pwd]), logged in through the app's login call. */
    fun loginAs(phone: String, pwd: String): User {
        // Read only for its side effect of pointing the app at the current server before the login
        // call.
        server.baseUrl()
        // Clearing instances before init makes AccountHelper build its state again on this test's
        // application instead of keeping one from an earlier test.
        AccountHelper.instances = null
        AccountHelper.init(RuntimeEnvironment.getApplication())
        // Calls the app's own login endpoint through VRetrofit, blocking the test thread until the
        // answer arrives. data is the user the server issued, token included.
        val user = runBlocking { VRetrofit.service.login(phone, pwd) }.data
        // Stores that user as the logged-in account; the assertion fails the test if AccountHelper
        // refuses it.
        assertTrue(AccountHelper.login(user))
        return user
    }

    /** The account seeded on the stand-in whose orders are past (a visited registration, paid and used beauty orders). */
    fun loginPast() {
        // Phone and password must match an account in the server's seed data, because nothing is
        // added here.
        loginAs("13977700001", "past123456")
    }

    /** A fresh account, logged in through the app's login call. */
    fun login() {
        // The returned user is dropped; tests that need it call loginUser themselves.
        loginUser()
    }

    /**
     * Same setup as loginAs, followed by clearUserCache, so the app is pointed at the current
     * server and no account stays cached.
     */
    fun logout() {
        server.baseUrl()
        AccountHelper.instances = null
        AccountHelper.init(RuntimeEnvironment.getApplication())
        AccountHelper.clearUserCache()
    }

    /** The server's rows of [table] that belong to the logged-in account. */
    fun mine(table: String) = server.rows(table).filter { it.get("uid")?.asString == AccountHelper.getUserId() }

    /** A form body of [parts], as the screens send them. */
    fun form(vararg parts: Pair<String, String>): MultipartBody =
        MultipartBody.Builder().setType(MultipartBody.FORM).apply { parts.forEach { addFormDataPart(it.first, it.second) } }.build()

    /** A default delivery address for the logged-in account, through the app's own service. */
    fun addAddress() = runBlocking {
        // Goes straight to the service rather than through a screen, so a test gets an address in
        // one blocking call. The answer is returned as the service gives it.
        VRetrofit.service.addAddress(form("name" to "张三", "phone" to "13800000000", "province" to "北京",
            "city" to "北京", "county" to "东城区", "address" to "健康路1号", "is_default" to "1"))
    }

    /** A cart line of goods [goodsId] for the logged-in account, through the app's own service. */
    fun addToCart(goodsId: String, num: Int) =
        runBlocking { VRetrofit.service.addCart(goodsId, num.toString(), "") }

    /** Books doctor 1's first schedule as the doctor screens do; answers the order code. */
    fun bookDoctor(): String = runBlocking {
        // did 1, id 1 and type 1 name doctor 1 and its first schedule, which must exist in the
        // server's seed data; orderCode is read from the answer's data.
        VRetrofit.service.applyDoctor(form("did" to "1", "id" to "1", "type" to "1"))
    }.data.orderCode

    /**
     * Runs every task now due on the main looper. Answers posted to it from the app's network
     * threads reach LiveData and views only through such calls.
     */
    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Idles the main looper until [cond] holds; the app's calls run on real threads, so this allows 15 s. */
    fun waitFor(what: String, cond: () -> Boolean) {
        // The deadline is 15000 ms from now. cond is checked before each round, so a condition
        // that already holds costs no waiting.
        val end = System.currentTimeMillis() + 15000
        while (!cond() && System.currentTimeMillis() < end) {
            // Idling lets posted answers land, then the 20 ms sleep gives the network threads time
            // before cond is checked again.
            idle()
            Thread.sleep(20)
        }
        // One last idle and check after the loop. If the deadline passed with cond still false,
        // the assertion fails with [what] as its message.
        idle()
        assertTrue(what, cond())
    }

    /**
     * Null when no toast has been shown yet in this test.
     */
    fun toast(): String? = ShadowToast.getTextOfLatestToast()?.toString()

    /** The views under [root], depth first. */
    fun views(root: View): List<View> =
        if (root is ViewGroup) listOf(root) + (0 until root.childCount).flatMap { views(root.getChildAt(it)) }
        else listOf(root)

    /** The first view under [root] that is shown and passes [test]. */
    fun find(root: View, test: (View) -> Boolean): View? = views(root).firstOrNull { it.isShown && test(it) }

    /** The first shown list of the screen whose adapter is one of the app's list adapters. */
    fun list(activity: Activity): BaseRecyclerAdapter<*>? =
        (find(activity.window.decorView) { (it as? RecyclerView)?.adapter is BaseRecyclerAdapter<*> } as RecyclerView?)
            ?.adapter as BaseRecyclerAdapter<*>?

    fun Activity.allViews() = views(window.decorView)

    /** Clicks the first view whose text is [text]. */
    fun Activity.clickText(text: String) =
        allViews().first { it is TextView && it.text?.toString() == text }.performClick()

    /**
     * Looks the id up on the whole screen, shown or not; an id missing from the screen gives null
     * and the click then throws.
     */
    fun Activity.click(id: Int) = findViewById<View>(id).performClick()

    /**
     * Reads the text as it is right now, without waiting for answers.
     */
    fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()

    /**
     * setText fires the screen's text watchers just as typing would, so buttons that depend on the
     * fields update.
     */
    fun Activity.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)

    /**
     * Includes hidden text views as well, unlike find.
     */
    fun Activity.texts(): List<String> = allViews().filterIsInstance<TextView>().mapNotNull { it.text?.toString() }

    /** Builds screen [cls] from [intent] (checked to name it); [quiet] destroys it after the test. */
    fun <T : Activity> open(cls: Class<T>, intent: Intent = Intent(RuntimeEnvironment.getApplication(), cls)): T {
        // An intent built for another class fails here instead of building the wrong screen.
        assertEquals(cls.name, intent.component?.className)
        // setup drives the screen through create, start, resume and visible, and its create
        // callback adds it to [opened].
        return Robolectric.buildActivity(cls, intent).setup().get()
    }

    /** The intent of the screen [from] started last, checked to be a [cls]. */
    fun started(from: Activity, cls: Class<*>): Intent {
        // nextStartedActivity takes the intent off the shadow's queue, so each started intent can
        // be read only once.
        val intent = shadowOf(from).nextStartedActivity
        assertNotNull("${from.javaClass.simpleName} started nothing", intent)
        assertEquals(cls.name, intent.component?.className)
        return intent
    }

    /** The screen [from] started last, checked to be a [cls], built from the app's own intent. */
    fun <T : Activity> next(from: Activity, cls: Class<T>): T = open(cls, started(from, cls))

    /** Lays the list out on a tall screen, so that its rows exist. */
    fun RecyclerView.laidOut(): RecyclerView {
        // An exact 1080 by 6000 pixels, taller than a phone screen, so the list binds more rows
        // than one screen would show.
        measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY))
        layout(0, 0, 1080, 6000)
        return this
    }

    /** The list row showing [text], once the list has it. */
    fun RecyclerView.row(text: String): View {
        // Lays out again on every try, because rows for newly arrived data appear only after a
        // layout.
        fun find() = laidOut().let { rv ->
            (0 until rv.childCount).map { rv.getChildAt(it) }.firstOrNull { r -> views(r).any { it is TextView && it.text?.toString() == text } }
        }
        // find runs once more after the wait to return the row it saw.
        waitFor("row $text") { find() != null }
        return find()!!
    }

    /** Measures and lays out the screen of this view as a 1080x1920 phone shows it. */
    fun View.layOutScreen() = rootView.run {
        // Exact sizes from the root give every view under it real bounds; onScreen and shown
        // depend on this.
        measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        layout(0, 0, 1080, 1920)
    }

    /**
     * Whether this view, on its laid-out screen, shows a part of itself with a size: within each
     * parent's bounds up to the screen's root (the test window itself is smaller than the screen).
     */
    fun View.onScreen(): Boolean {
        // Hidden or zero-size views count as off screen; for example, a row with height 0 gives
        // false at once.
        if (!isShown || width <= 0 || height <= 0) return false
        // Starts from the view's own box in its own coordinates.
        val r = Rect(0, 0, width, height)
        var v: View = this
        while (true) {
            // Reaching a view whose parent is not a ViewGroup, the root, means every clip on the
            // way up left some area.
            val p = v.parent as? ViewGroup ?: return true
            // Moves the box into the parent's coordinates, less the parent's scroll. A pager page
            // at left 1080 with scrollX 0 lands at x 1080, which misses a 1080-wide parent, so the
            // next line returns false.
            r.offset(v.left - p.scrollX, v.top - p.scrollY)
            // intersect clips r to the parent and returns false when nothing is left; the clipped
            // box carries on to the next parent up.
            if (!r.intersect(0, 0, p.width, p.height)) return false
            v = p
        }
    }

    /** The view [id] of this screen that is on it (not on a page beside it). */
    fun Activity.shown(id: Int): View = window.decorView.run { layOutScreen(); views(this).first { it.id == id && it.onScreen() } }

    /**
     * Taps [v] as a user can: on the laid-out screen it has a size, is enabled and shows [word]
     * (as a text under it or its description; null for a picture without one); its handler runs.
     */
    fun tap(v: View, word: String?) {
        // Laid out first so onScreen judges real bounds.
        v.layOutScreen()
        assertTrue("$word on screen with a size", v.onScreen())
        assertTrue("$word enabled", v.isEnabled)
        // Searches the view and everything under it, matching a TextView's text or any view's
        // content description.
        if (word != null) assertTrue("$word shown", views(v).any { (it as? TextView)?.text?.toString() == word || it.contentDescription?.toString() == word })
        // performClick returns true only when a click listener ran.
        assertTrue("$word has a handler", v.performClick())
        // Idles so that whatever the handler posted has run before the test looks.
        idle()
    }

    /** Taps a picture control once [word] is drawn on it: its own text, or a text its frame holds beside the picture. */
    fun tapWord(v: View, word: String) {
        v.layOutScreen()
        // Searches the view and its parent's tree, because the word may be a sibling TextView in
        // the same frame; the word itself must also be on screen.
        assertTrue("$word drawn", (views(v) + views(v.parent as View)).any { it is TextView && it.text.toString() == word && it.onScreen() })
        tap(v, word)
    }

    /** Lets this pager's page change run its course, as the frames a user sees scroll it. */
    fun ViewPager.settle() {
        // Advances the main looper's clock by one second, running the pager's posted scroll
        // frames.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        // Applies the scroller's position, so the pager's offsets match its page.
        computeScroll()
    }

    /** The rows this list draws on its laid-out screen. */
    fun RecyclerView.drawnRows(): List<View> {
        // Lays out the whole screen from its root, then keeps only the children that onScreen
        // finds inside every parent.
        layOutScreen()
        return (0 until childCount).map { getChildAt(it) }.filter { it.onScreen() }
    }

    /** The row of this list that shows [text] on the laid-out screen, once it does. */
    fun RecyclerView.drawnRow(text: String): View {
        // Searched afresh on each round, since drawnRows lays the screen out again.
        fun find() = drawnRows().firstOrNull { r -> views(r).any { it is TextView && it.text?.toString() == text } }
        waitFor("row $text drawn") { find() != null }
        return find()!!
    }

    /** The main screen on its home tab, once the tile [name] of the home list [list] is drawn (scrolled to); taps it. */
    fun tapHomeTile(name: String, list: Int = R.id.recycler_column): MainActivity {
        // Built directly, not through open, and driven to resumed by setup.
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val tiles = main.findViewById<RecyclerView>(list)
        @Suppress("UNCHECKED_CAST")
        val at = { (tiles.adapter as BaseRecyclerAdapter<HomeType>?)?.items?.indexOfFirst { it.name == name } ?: -1 }
        // Each round scrolls to the tile and lays out, then needs a drawn row whose adapter
        // position is the tile's. A tile at 7 in a list that shows 4 rows is drawn only after the
        // scroll.
        waitFor("home tile $name drawn") { at() >= 0 && tiles.run { scrollToPosition(at()); drawnRows() }.any { tiles.getChildAdapterPosition(it) == at() } }
        // The word is null: the tile is checked for size, enabled state and a handler, but not for
        // text.
        tap(tiles.findViewHolderForAdapterPosition(at())!!.itemView, null)
        return main
    }

    /** The view [id] under this one. */
    fun View.child(id: Int): View = views(this).first { it.id == id }

    /** The views of the dialog shown last. */
    fun dialogViews(): List<View> = views(ShadowDialog.getLatestDialog().window!!.decorView)

    /** Clicks the view showing [text] in the dialog shown last. */
    fun clickInDialog(text: String) {
        // Text must match exactly; the first match in depth-first order is clicked.
        dialogViews().first { it is TextView && it.text?.toString() == text }.performClick()
        idle()
    }

    /** Clicks the entry showing [text] of the QMUI menu dialog shown last. */
    fun clickMenuItem(text: String) {
        // The matching text is a child inside the menu entry.
        var v: View = dialogViews().first { it is TextView && it.text?.toString() == text }
        // Climbs parents until the QMUIDialogMenuItemView, the view that holds the click handler.
        while (v !is QMUIDialogMenuItemView) v = v.parent as View
        v.performClick()
        idle()
    }

    /** Picks entry [index] of the QMUI menu dialog the last click opened. */
    fun pickMenu(index: Int) {
        // Idles first so the dialog the last click opened is showing.
        idle()
        // index counts menu entries in view order from 0.
        dialogViews().filterIsInstance<QMUIDialogMenuItemView>()[index].performClick()
        idle()
    }

    /** Steps the region picker of the last click through its first province, city, county and street. */
    fun pickRegion() {
        idle()
        // The same ListView is clicked in all four rounds, with an idle after each, so every round
        // picks row 0 of whatever the list shows then.
        val list = dialogViews().filterIsInstance<ListView>().first()
        repeat(4) {
            // getChildAt(0) is null when the list has no child views yet; the list itself is
            // passed as the view then, with position 0 and id 0.
            list.performItemClick(list.getChildAt(0) ?: list, 0, 0)
            idle()
        }
    }

    /** Answers the app's picture picker, opened by the last click on [host], with a picture file of [bytes]. */
    fun pickPicture(host: Activity, bytes: ByteArray) {
        // The picker screen is built from the intent the last click on [host] started.
        val picker = next(host, SelectImageActivity::class.java)
        // nanoTime in the name keeps the files of several picks within one test apart.
        val file = File(RuntimeEnvironment.getApplication().cacheDir, "photo_${System.nanoTime()}.png").apply { writeBytes(bytes) }
        // The picker starts its own activity for a result; the shadow hands back that request.
        val chooser = shadowOf(picker).nextStartedActivityForResult
        // Delivers RESULT_OK with the file's uri as data to the picker, as if its request had
        // returned it.
        shadowOf(picker).receiveResult(chooser.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
        // The picker finishing marks the pick as handled.
        waitFor("picture picked") { picker.isFinishing }
    }

    /** The Me tab on its own; for a logged-in account, once the account's data is shown (the member label is set from it). */
    fun meTab(): FragmentActivity = host(MeTabFragment()).also { a ->
        if (AccountHelper.isLogin()) waitFor("account shown") { !a.findViewById<TextView>(R.id.tvMember).text.isNullOrEmpty() }
    }

    /** A bare host for a fragment the tests open on its own. */
    fun host(fragment: Fragment): FragmentActivity {
        // A plain FragmentActivity, resumed by setup, with no layout of its own.
        val a = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        // commitNow adds the fragment to the content frame at once rather than on a later looper
        // pass.
        a.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        // Runs what the fragment posted while starting.
        idle()
        return a
    }
}
