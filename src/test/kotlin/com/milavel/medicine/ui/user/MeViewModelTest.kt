/*
 * Tests the Me area's view models directly, with no activity. Each test makes a view model, calls
 * its request method, waits for the matching LiveData to get a value, then checks that value and
 * the server's rows. The rule logs in first, so calls run as a logged-in account unless a test
 * logs out or switches with loginPast. me() and apply() read the current account's users row and
 * an applies row by order code; both use first and so throw when the row is missing. The
 * appointment tests start from bookDoctor, whose order code the later calls act on.
 */
package com.milavel.medicine.ui.user

import com.milavel.base.config.AccountHelper
import com.milavel.medicine.net.VRetrofit
import com.milavel.medicine.ui.ContentKit
import com.milavel.medicine.ui.ContentKit.bookDoctor
import com.milavel.medicine.ui.ContentKit.form
import com.milavel.medicine.ui.ContentKit.server
import com.milavel.medicine.ui.ContentKit.waitFor
import com.milavel.medicine.ui.user.viewmodel.ApplyDetailViewModel
import com.milavel.medicine.ui.user.viewmodel.CollectSubjectViewModel
import com.milavel.medicine.ui.user.viewmodel.ComplainDoctorViewModel
import com.milavel.medicine.ui.user.viewmodel.FeedbackViewModel
import com.milavel.medicine.ui.user.viewmodel.HelpListViewModel
import com.milavel.medicine.ui.user.viewmodel.InqueryViewModel
import com.milavel.medicine.ui.user.viewmodel.MeViewModel
import com.milavel.medicine.ui.user.viewmodel.MyApplyListViewModel
import com.milavel.medicine.ui.user.viewmodel.MyRechargeViewModel
import com.milavel.medicine.ui.user.viewmodel.RecipeDetailViewModel
import com.milavel.medicine.ui.user.viewmodel.RecipeListViewModel
import com.milavel.medicine.ui.user.viewmodel.SettingViewModel
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The Me area's screens through their view models, against the stand-in server. */
@RunWith(RobolectricTestRunner::class)
class MeViewModelTest {

    @get:Rule
    val fresh = ContentKit.Fresh(login = true)

    private fun me() = server.rows("users").first { it.get("id").asString == AccountHelper.getUserId() }
    private fun apply(code: String) = server.rows("applies").first { it.get("order_code").asString == code }

    @Test
    fun summaryAndProfileEdits() {
        val vm = MeViewModel()
        // The edit is checked twice: in userData, and in the users row on the server.
        vm.update(form("nickname" to "小明"))
        waitFor("nickname updated") { vm.userData.value?.nickname == "小明" }
        assertEquals("小明", me().get("nickname").asString)
        // myUserInfo fetches the summary again into myUserData, so it has to show the new
        // nickname.
        vm.myUserInfo()
        waitFor("summary") { vm.myUserData.value?.nickname == "小明" }
        // Preferences are sent as label ids and kept as the names the app shows and matches
        vm.update(form("preference" to "2|5"))
        waitFor("preferences by name") { vm.userData.value?.preference == "糖尿病|养生" }
    }

    @Test
    fun pushSwitchFeedbackAndHelp() {
        val setting = SettingViewModel()
        // pushSwitchData only has to get a value; what is checked is the stored push field.
        setting.pushSwitch(0)
        waitFor("push switch") { setting.pushSwitchData.value != null }
        assertEquals(0, me().get("push").asInt)
        val feedback = FeedbackViewModel()
        // Feedback is sent as a form, and the single stored feedback row's content is checked.
        feedback.feedback(form("device" to "2", "typeId" to "2", "content" to "页面打不开", "contact_way" to "13900000001"))
        waitFor("feedback") { feedback.data.value != null }
        assertEquals("页面打不开", server.rows("feedback").single().get("content").asString)
        val help = HelpListViewModel()
        // onRefreshing loads the first page into refreshData.
        help.onRefreshing()
        waitFor("help entries") { help.refreshData.value?.isNotEmpty() == true }
        assertEquals("如何预约医生？", help.refreshData.value!![0].title)
    }

    @Test
    fun collectionsAndHistory() {
        // Collecting subject 2 and reading subject 3 put them into collections and history
        // respectively.
        runBlocking { VRetrofit.service.collect("2", "1"); VRetrofit.service.getSubjectDetail("3") }
        // As used here, setId's first argument picks collections ("1") or history ("2"), and the
        // second picks the kind. The kinds are articles "1", videos "2" and goods "3", so ("2",
        // "3") is the goods history.
        val collects = CollectSubjectViewModel().apply { setId("1", "1") }
        collects.onRefreshing()
        waitFor("collections") { collects.refreshData.value != null }
        assertEquals(listOf("孩子发烧怎么办"), collects.refreshData.value!!.map { it.swList.title })
        val history = CollectSubjectViewModel().apply { setId("2", "1") }
        history.onRefreshing()
        waitFor("history") { history.refreshData.value != null }
        assertEquals(listOf("湿疹的日常护理"), history.refreshData.value!!.map { it.swList.title })
        // a paid video's row carries its price; viewed goods enter the goods history
        runBlocking { VRetrofit.service.getSubjectDetail("5"); VRetrofit.service.getShopDetail("4") }
        val videos = CollectSubjectViewModel().apply { setId("2", "2") }
        videos.onRefreshing()
        val goods = CollectSubjectViewModel().apply { setId("2", "3") }
        goods.onRefreshing()
        waitFor("video and goods history") { videos.refreshData.value != null && goods.refreshData.value != null }
        // Video rows carry their price in swList, and goods rows carry name and price in gdList.
        assertEquals(listOf("9.90"), videos.refreshData.value!!.map { it.swList.price })
        assertEquals(listOf("电子血压计" to "199.00"), goods.refreshData.value!!.map { it.gdList.name to it.gdList.price })
    }

    @Test
    fun listsAskALoggedOutUserToLogIn() {
        ContentKit.logout()
        val collects = CollectSubjectViewModel().apply { setId("1", "1") }
        collects.onRefreshing()
        // Logged out, the refresh ends in mException instead of refreshData, with code 10036.
        waitFor("login error") { collects.mException.value != null }
        assertEquals(10036, collects.mException.value!!.code)
    }

    @Test
    fun membershipRechargeMakesAnOrder() {
        val vm = MyRechargeViewModel()
        vm.rechargePrice()
        waitFor("prices") { vm.priceData.value != null }
        assertEquals("月度会员", vm.priceData.value!![0].title)
        // The second price's id is ordered, and orderData must hold the order_sn of the single
        // power_orders row.
        vm.rechargeOrder(vm.priceData.value!![1].id)
        waitFor("recharge order") { vm.orderData.value != null }
        assertEquals(server.rows("power_orders").single().get("order_sn").asString, vm.orderData.value!!.orderSn)
    }

    @Test
    fun appointments() {
        val code = bookDoctor()
        // An empty status lists all appointments; status "5" lists only the cancelled ones.
        val list = MyApplyListViewModel().apply { setStatus("") }
        list.onRefreshing()
        waitFor("appointments") { list.refreshData.value != null }
        assertEquals(code, list.refreshData.value!!.single().order_code)
        list.cancel(code)
        waitFor("cancelled") { list.cancelData.value != null }
        // Cancelling sets the row's status to 5, so the status "5" list below finds it.
        assertEquals("5", apply(code).get("status").asString)
        val cancelled = MyApplyListViewModel().apply { setStatus("5") }
        cancelled.onRefreshing()
        waitFor("cancelled appointments") { cancelled.refreshData.value != null }
        assertEquals(code, cancelled.refreshData.value!!.single().order_code)
    }

    @Test
    fun queueStartCopiesTheRoomAndQuitLeavesIt() { // an appointment's start from the list, its quit from the "consultation started" prompt
        val code = bookDoctor()
        val list = MyApplyListViewModel()
        // start sends the room and patient ids, which come back in startData, and sets the
        // appointment's status to 6.
        list.start(code, "room-9", "p-3")
        waitFor("queued") { list.startData.value != null }
        assertEquals("room-9", list.startData.value!!.roomId)
        assertEquals("p-3", list.startData.value!!.patient_id)
        assertEquals("6", apply(code).get("status").asString)
        // The first consultation queued for this doctor gets queue 1.
        assertEquals(1, list.startData.value!!.queue)
        // a second booking of the same doctor queues behind the first
        val behind = MyApplyListViewModel()
        behind.start(bookDoctor(), "room-10", "p-3")
        waitFor("queued behind") { behind.startData.value != null }
        // A second booking of the same doctor gets queue 2 and num 1.
        assertEquals(2, behind.startData.value!!.queue)
        assertEquals(1, behind.startData.value!!.num)
        val prompt = InqueryViewModel()
        // Quitting through the prompt's view model sets the first consultation's status to 3.
        prompt.quit(code)
        waitFor("quit") { prompt.quitData.value != null }
        assertEquals("3", apply(code).get("status").asString)
    }

    @Test
    fun appointmentDetailRefundAndDelete() {
        val code = bookDoctor()
        val vm = ApplyDetailViewModel()
        vm.getDetail(code)
        waitFor("detail") { vm.detailData.value != null }
        assertEquals("王建国", vm.detailData.value!!.doctor_name)
        vm.refund(code)
        waitFor("refunded") { vm.refundData.value != null }
        // Refunding sets status 7; deleting afterwards removes the row altogether.
        assertEquals("7", apply(code).get("status").asString)
        vm.delete(code)
        waitFor("deleted") { vm.deleteData.value != null }
        assertTrue(server.rows("applies").none { it.get("order_code").asString == code })
        // An unknown order code ends in mException tagged with TYPE_DETAIL.
        vm.getDetail("no-such-order")
        waitFor("detail error") { vm.mException.value != null }
        assertEquals(ApplyDetailViewModel.TYPE_DETAIL, vm.mException.value!!.type)
    }

    @Test
    fun doctorComplaintIsKeptOnTheAppointment() {
        val code = bookDoctor()
        val vm = ComplainDoctorViewModel()
        // Labels for object 1 are loaded, and the first one is the reason the complaint uses.
        vm.getLabels("1")
        waitFor("complaint labels") { vm.labelData.value != null }
        assertEquals("服务态度差", vm.labelData.value!![0].name)
        vm.complain(form("object" to "1", "objectNumber" to code, "reason" to "服务态度差", "desc" to "回复太慢"))
        waitFor("complaint kept") { vm.complainData.value != null }
        // The complaint is kept on the appointment's applies row as complaint "1".
        assertEquals("1", apply(code).get("complaint").asString)
    }

    @Test
    fun prescriptionsListAndDetail() { // an account sees the prescriptions made for it only
        val none = RecipeListViewModel()
        none.onRefreshing()
        waitFor("no prescriptions") { none.refreshData.value != null }
        // Before the account switch the list is empty, not null.
        assertTrue(none.refreshData.value!!.isEmpty())
        ContentKit.loginPast()
        val list = RecipeListViewModel()
        list.onRefreshing()
        waitFor("prescriptions") { list.refreshData.value != null }
        assertEquals("王建国", list.refreshData.value!!.single().doctor_name)
        val detail = RecipeDetailViewModel()
        // lookArRecipe and getDetail for prescription 1 are both started before waiting, and the
        // wait needs both listData and detailData to be set.
        detail.lookArRecipe("1")
        detail.getDetail("1")
        waitFor("prescription detail") { detail.listData.value != null && detail.detailData.value != null }
        assertEquals("布洛芬缓释胶囊", detail.listData.value!!.single().name)
        assertEquals("市第一人民医院", detail.detailData.value!!.hospital_name)
    }
}
