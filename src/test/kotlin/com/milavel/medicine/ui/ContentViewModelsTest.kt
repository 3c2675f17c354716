/*
 * Drives several content view models directly, with no screen, against the StubServer. Each test
 * checks what the view models publish in LiveData and what the server stored. Each test starts
 * fresh with nobody logged in. Tests that write data log a new account in first. Every value that
 * a network answer sets is awaited with waitFor.
 */
package com.milavel.medicine.ui

import com.milavel.medicine.ui.ContentKit.form
import com.milavel.medicine.ui.ContentKit.server
import com.milavel.medicine.ui.ContentKit.waitFor
import com.milavel.medicine.ui.chufang.viewmodel.ChuFangViewModel
import com.milavel.medicine.ui.medicalbeauty.viewmodel.BeautyOrderViewModel
import com.milavel.medicine.ui.medicalbeauty.viewmodel.InstitutionViewModel
import com.milavel.medicine.ui.offline.viewmodel.OfflineViewModel
import com.milavel.medicine.ui.qa.viewmodel.AskViewModel
import com.milavel.medicine.ui.qa.viewmodel.QADetailViewModel
import com.milavel.medicine.ui.search.viewmodel.SearchListViewModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Questions and answers, search, programmes and centres, and beauty orders through their view models, against the stand-in server. */
@RunWith(RobolectricTestRunner::class)
class ContentViewModelsTest {

    @get:Rule
    val fresh = ContentKit.Fresh()

    /** A question is asked, then answered; both are kept. */
    @Test
    fun askAndAnswer() {
        ContentKit.login()
        val ask = AskViewModel()
        // An empty labels part is sent. The question is then found on the server by its exact
        // content, to get the id the answer refers to.
        ask.ask(form("content" to "饭后血糖偏高怎么办？", "labels" to ""))
        waitFor("question kept") { ask.askData.value != null }
        val q = server.rows("questions").first { it.get("content").asString == "饭后血糖偏高怎么办？" }
        val detail = QADetailViewModel()
        // The answer names the question through id. The wait polls the server's rows, because the
        // check is on what was stored, not on a LiveData value.
        detail.comment(form("id" to q.get("id").asString, "type" to "2", "did" to "0", "content" to "多喝水"))
        waitFor("answer kept") { server.rows("answers").any { it.get("qid").asString == q.get("id").asString && it.get("content").asString == "多喝水" } }
    }

    /** A search counts and lists the matching articles and videos. */
    @Test
    fun searchCountsResults() {
        val vm = SearchListViewModel()
        vm.setQuery("高血压")
        waitFor("results") { vm.countData.value != null }
        // Expects two hits, articles and videos counted together, with ids 1 and 4 from the seed
        // data; comparing sets ignores their order.
        assertEquals(2, vm.countData.value)
        assertEquals(setOf("1", "4"), vm.refreshData.value!!.map { it.id }.toSet())
    }

    /** Programmes and offline centres are listed by their kind. */
    @Test
    fun programmesAndCentres() {
        val chufang = ChuFangViewModel()
        chufang.onRefreshing()
        waitFor("programmes") { chufang.refreshData.value != null }
        assertEquals(listOf("疑难杂症"), chufang.refreshData.value!!.map { it.name })
        val offline = OfflineViewModel()
        // type is set before onRefreshing, so the refresh asks for kind 1.
        offline.type = 1
        offline.onRefreshing()
        waitFor("centres") { offline.refreshData.value != null }
        assertEquals(listOf("康宁线下诊疗中心"), offline.refreshData.value!!.map { it.name })
    }

    /** Beauty institutions are listed, and a service order is kept with its phone. */
    @Test
    fun beautyInstitutionsAndOrder() {
        ContentKit.login()
        val inst = InstitutionViewModel()
        inst.getInstitutionList(false)
        waitFor("institutions") { inst.refreshData.value != null }
        assertEquals("美丽医疗美容门诊", inst.refreshData.value!!.first().name)
        val order = BeautyOrderViewModel()
        // The phone is the second argument; the order is later found on the server by that phone
        // alone.
        order.configOrder("1", "13912345678", "100.00", "0", "3")
        waitFor("order kept") { order.orderConfigResp.value != null }
        assertTrue(server.rows("beauty_orders").any { it.get("phone").asString == "13912345678" })
    }
}
