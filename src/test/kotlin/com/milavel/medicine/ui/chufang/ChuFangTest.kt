/*
 * Checks two list screens against the server data that ContentKit provides: the prescription
 * programmes and the offline treatment centres. Each test builds its activity with Robolectric and
 * waits until the list adapters hold items. It then compares the rows with a fixed name or with
 * the server's own rows, and the first test also taps a row and reads the intent that was started.
 * The Fresh rule is applied around every test.
 */
package com.milavel.medicine.ui.chufang

import android.app.Activity
import android.content.Intent
import androidx.recyclerview.widget.RecyclerView
import com.milavel.base.basic.BaseRecyclerAdapter
import com.milavel.medicine.ui.ContentKit
import com.milavel.medicine.ui.ContentKit.allViews
import com.milavel.medicine.ui.ContentKit.server
import android.widget.TextView
import com.milavel.medicine.ui.ContentKit.waitFor
import com.milavel.medicine.ui.chufang.activity.ChuFangActivity
import com.milavel.medicine.ui.chufang.activity.ChuFangDetailActivity
import com.milavel.medicine.ui.chufang.bean.ChuFang
import com.milavel.medicine.ui.offline.activity.OfflineActivity
import com.milavel.medicine.ui.offline.bean.OfflineShop
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ChuFangTest {

    @get:Rule
    val fresh = ContentKit.Fresh()

    /**
     * Gathers the items of every RecyclerView under the activity whose adapter is a
     * BaseRecyclerAdapter. Generic types are erased, so the cast accepts any such adapter whatever
     * T is. A wrong T fails only later, when an element is used as T.
     */
    @Suppress("UNCHECKED_CAST")
    private fun <T> Activity.listed(): List<T> =
        allViews().filterIsInstance<RecyclerView>()
            .mapNotNull { it.adapter as? BaseRecyclerAdapter<T> }
            .flatMap { it.items }

    /** The health prescriptions list the server's programmes; one opens its detail by id. */
    @Test
    fun prescriptionsOpenTheirDetail() {
        val a = Robolectric.buildActivity(ChuFangActivity::class.java).setup().get()
        // Programmes arrive asynchronously, so the test waits for a non-empty list before it reads
        // the first row.
        waitFor("programmes listed") { a.listed<ChuFang>().isNotEmpty() }
        assertEquals("疑难杂症", a.listed<ChuFang>().first().name)
        val rv = a.allViews().filterIsInstance<RecyclerView>().first()
        // Without a measure and layout pass, the RecyclerView binds no view holders.
        // findViewHolderForAdapterPosition would then return null and the !! would throw.
        rv.measure(0, 0); rv.layout(0, 0, 1000, 3000)
        rv.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val next = shadowOf(a).nextStartedActivity
        // Robolectric records the started activity instead of launching it, so the test checks the
        // recorded intent's class and extra.
        assertEquals(ChuFangDetailActivity::class.java.name, next.component!!.className)
        // The detail screen receives the first programme's id as a string extra named "param". For
        // the server's first programme that id is "28".
        assertEquals("28", next.getStringExtra("param"))
    }

    /** The treatment centres list the offline places of their kind, with their address. */
    @Test
    fun offlineCentresAreListed() {
        // The "param" extra names the kind of centre, and only centres of that kind are expected
        // in the list.
        val a = Robolectric.buildActivity(OfflineActivity::class.java, Intent().putExtra("param", "诊疗中心")).setup().get()
        waitFor("centres listed") { a.listed<OfflineShop>().isNotEmpty() }
        // Expected centres are the server's "experience" rows whose "type" is "1". The mapped
        // names are compared in order, so the list must keep the server's order.
        val centres = server.rows("experience").filter { it.get("type")?.asString == "1" }
        assertEquals(centres.map { it.get("name").asString }, a.listed<OfflineShop>().map { it.name })
        // The four address parts of the first centre are joined with no separator. For example,
        // parts "A", "B", "C" and "D" would give "ABCD". A TextView must show exactly that text.
        val address = listOf("province", "city", "county", "address").joinToString("") { centres[0].get(it).asString }
        waitFor("address shown") { a.allViews().any { it is TextView && it.text.toString() == address } }
    }
}
