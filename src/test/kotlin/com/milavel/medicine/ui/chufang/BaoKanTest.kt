/*
 * Robolectric tests of the topic screens that the home grid opens, and of the screens their rows
 * lead to: newspaper issues, web pages, experience stores and product lists. Expected content
 * comes from the server's "experience" rows. A topic row's "list" array names its rows, type "4"
 * rows are issues linked to a paper by pid, and type "5" rows are stores. Each step builds the
 * next activity from the intent the previous screen recorded.
 */
package com.milavel.medicine.ui.chufang

import android.app.Activity
import android.content.Intent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.milavel.base.basic.BaseRecyclerAdapter
import com.milavel.medicine.MainActivity
import com.milavel.medicine.R
import com.milavel.medicine.WebActivity
import com.milavel.medicine.main.bean.HomeType
import com.milavel.medicine.ui.ContentKit
import com.milavel.medicine.ui.ContentKit.allViews
import android.widget.TextView
import com.milavel.medicine.ui.offline.activity.OfflineActivity
import com.milavel.medicine.ui.ContentKit.idle
import com.milavel.medicine.ui.ContentKit.server
import com.milavel.medicine.ui.ContentKit.toast
import com.milavel.medicine.ui.ContentKit.waitFor
import com.milavel.medicine.ui.chufang.activity.BaoKanActivity
import com.milavel.medicine.ui.chufang.activity.ChuFangDetailActivity
import com.milavel.medicine.ui.chufang.bean.ChuFang
import com.milavel.medicine.ui.healthy.activity.HealthyExamActivity
import com.milavel.medicine.view.OWebView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.junit.Rule

/** The themed topics of the home grid and the health newspapers. */
@RunWith(RobolectricTestRunner::class)
class BaoKanTest {

    @get:Rule
    val fresh = ContentKit.Fresh()

    /** The topic screen the home grid's entry [name] opens. */
    @Suppress("UNCHECKED_CAST")
    private fun openTopic(name: String): ChuFangDetailActivity {
        // Each topic is opened with no user signed in.
        ContentKit.logout()
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        idle()
        val rv = main.findViewById<RecyclerView>(R.id.recycler_type)
        val pos = (rv.adapter as BaseRecyclerAdapter<HomeType>).items.indexOfFirst { it.name == name }
        rv.measure(View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY))
        rv.layout(0, 0, 6000, 400)
        rv.findViewHolderForAdapterPosition(pos)!!.itemView.performClick()
        return Robolectric.buildActivity(ChuFangDetailActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
    }

    /**
     * Rows are read from the BaseQuickAdapter's data, each cast to ChuFangDetail. A null name
     * fails the test.
     */
    private fun topicRows(a: ChuFangDetailActivity): List<String> =
        (a.findViewById<RecyclerView>(R.id.recyclerView).adapter as BaseQuickAdapter<*, *>).data.map { (it as com.milavel.medicine.ui.chufang.bean.ChuFangDetail).name!! }

    /** Taps row [i] of a list (after its [header] rows) and answers the intent the app made. */
    private fun tap(a: Activity, rv: RecyclerView, i: Int, header: Int = 0) = run {
        rv.measure(0, 0); rv.layout(0, 0, 1000, 4000)
        rv.findViewHolderForAdapterPosition(i + header)!!.itemView.performClick()
        idle()
        shadowOf(a).nextStartedActivity
    }

    /**
     * first throws if no row has that id, which fails the test.
     */
    private fun experience(id: String) = server.rows("experience").first { it.get("id").asString == id }

    /** "健康报刊" lists the server's newspapers; one opens its issues, and an issue its page. */
    @Test
    fun newspapersOpenTheirIssues() {
        val topic = openTopic("健康报刊")
        val papers = experience("36").getAsJsonArray("list").map { it.asJsonObject.get("name").asString }
        // The topic's rows must match the server's list exactly and in order.
        waitFor("newspapers listed") { topicRows(topic) == papers }
        val toPaper = tap(topic, topic.findViewById(R.id.recyclerView), 0, header = 1)
        val pid = experience("36").getAsJsonArray("list")[0].asJsonObject.get("id").asString
        // The started intent carries the chosen paper's id in its "param" extra.
        assertEquals(pid, toPaper.getStringExtra("param"))

        val paper = Robolectric.buildActivity(BaoKanActivity::class.java, toPaper).setup().get()
        val rv = paper.allViews().filterIsInstance<RecyclerView>().first()
        @Suppress("UNCHECKED_CAST")
        fun issues() = (rv.adapter as BaseRecyclerAdapter<ChuFang>).items
        // Issues are type "4" rows whose pid equals the paper id, in server order. A row with no
        // type gives null here and is left out.
        val expected = server.rows("experience").filter { it.get("type")?.asString == "4" && it.get("pid").asString == pid }
        waitFor("issues listed") { issues().isNotEmpty() }
        assertEquals(expected.map { it.get("name").asString }, issues().map { it.name })

        val toPage = tap(paper, rv, 0)
        val page = Robolectric.buildActivity(WebActivity::class.java, toPage).setup().get()
        val web = page.allViews().filterIsInstance<OWebView>().first()
        // The issue's page loads the URL stored in that issue's "details".
        assertEquals(expected[0].get("details").asString, shadowOf(web).lastLoadedUrl)
    }

    /** The other topics list their programmes; 健康疗愈 ends with the experience stores, listed with their address. */
    @Test
    fun topicsListTheirRowsAndHealingLeadsToTheStores() {
        var topic: ChuFangDetailActivity? = null
        for (id in listOf("29", "35")) {
            topic = openTopic(experience(id).get("name").asString)
            val rows = experience(id).getAsJsonArray("list").map { it.asJsonObject.get("name").asString }
            // Only the first rows.size rows are compared, so extra rows after the listed ones,
            // such as the stores row, do not break the match.
            waitFor("topic $id listed") { topicRows(topic).take(rows.size) == rows }
        }
        // This is the last row, offset by the header. With four data rows, adapter position 4 is
        // clicked. Only the second topic opened in the loop is used here.
        val toStores = tap(topic!!, topic.findViewById(R.id.recyclerView), topicRows(topic).size - 1, header = 1)
        val stores = Robolectric.buildActivity(OfflineActivity::class.java, toStores).setup().get()
        val store = server.rows("experience").first { it.get("type")?.asString == "5" }
        // The expected address is province, city, county and address joined with no separator.
        val address = listOf("province", "city", "county", "address").joinToString("") { store.get(it).asString }
        waitFor("stores listed") { stores.allViews().any { it is TextView && it.text.toString() == address } }
    }

    /** A programme lists its products (health projects of its class); one with none says so. */
    @Test
    fun programmesListTheirProductsOrSaySo() {
        val programme = experience("28").getAsJsonArray("list")[0].asJsonObject
        var topic = openTopic("疑难杂症")
        waitFor("programmes listed") { topicRows(topic).isNotEmpty() }
        assertEquals(programme.get("name").asString, topicRows(topic)[0])
        tap(topic, topic.findViewById(R.id.recyclerView), 0, header = 1)
        var products: Intent? = null
        // The intent is polled, because the products screen may start only later.
        // nextStartedActivity removes the intent it returns, so ?: keeps the first one found.
        waitFor("products listed") { products = products ?: shadowOf(topic).nextStartedActivity; products != null }
        assertEquals(HealthyExamActivity::class.java.name, products!!.component?.className)
        assertEquals(programme.get("id").asString, products!!.getStringExtra("param"))
        topic = openTopic("健康疗愈")
        waitFor("programmes listed") { topicRows(topic).isNotEmpty() }
        tap(topic, topic.findViewById(R.id.recyclerView), 0, header = 1)
        // This topic's first programme has no products, so a toast appears and no activity starts.
        waitFor("no products") { toast() == "暂无产品" }
    }
}
