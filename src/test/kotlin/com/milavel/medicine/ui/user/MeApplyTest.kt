package com.milavel.medicine.ui.user

import android.content.Intent
import android.view.View
import android.widget.TextView
import com.milavel.medicine.R
import com.milavel.medicine.net.VRetrofit
import com.milavel.medicine.ui.user.activity.ApplyDetailActivity
import com.milavel.medicine.ui.user.activity.MyApplyActivity
import com.milavel.medicine.ui.user.activity.MyCounselorActivity
import com.milavel.medicine.ui.user.bean.CounselorBean
import com.milavel.medicine.ui.user.bean.MyApply
import com.milavel.stub.server.StubServer
import kotlinx.coroutines.runBlocking
import okhttp3.MultipartBody
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** U13 health consultants, U14 my appointments, U15 appointment detail actions. */
@RunWith(RobolectricTestRunner::class)
class MeApplyTest {
    private lateinit var server: StubServer

    @Before
    fun setUp() {
        server = UserTestEnv.start()
        UserTestEnv.login(server)
    }

    @After
    fun tearDown() {
        UserTestEnv.logout()
        server.stop()
    }

    /** Books doctor 1's first schedule as the doctor screens do; answers the order code. */
    private fun book(): String = runBlocking {
        VRetrofit.service.applyDoctor(
            MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("did", "1").addFormDataPart("id", "1").addFormDataPart("type", "1").build()
        )
    }.data.orderCode

    private fun apply(code: String) = server.rows("applies").first { it.get("order_code").asString == code }

    @Test
    fun bookedConsultationIsListed() {
        val code = book()
        val activity = Robolectric.buildActivity(MyApplyActivity::class.java).setup().get()
        assertTrue(UserTestEnv.waitFor { (UserTestEnv.list(activity)?.count ?: 0) > 0 })
        val item = UserTestEnv.list(activity)!!.getItem(0) as MyApply
        assertEquals(code, item.order_code)
        assertEquals("王建国", item.doctor_name)
    }

    @Test
    fun consultationIsCancelledFromItsDetail() {
        val code = book()
        val activity = Robolectric.buildActivity(ApplyDetailActivity::class.java,
            Intent().putExtra("param", code)).setup().get()
        assertTrue(UserTestEnv.waitFor { activity.findViewById<TextView>(R.id.tv_name)?.text?.toString() == "王建国" })
        activity.findViewById<View>(R.id.bt_cancel).performClick()
        val dialog = ShadowDialog.getLatestDialog()
        UserTestEnv.find(dialog.window!!.decorView) { it is TextView && it.text.toString() == "确定" }!!.performClick()
        assertTrue(UserTestEnv.waitFor { apply(code).get("status").asString == "5" })
        assertTrue(UserTestEnv.waitFor { ShadowToast.getTextOfLatestToast() == "取消成功" })
    }

    @Test
    fun startingWithoutAPatientAsksForOne() {
        val code = book()
        val activity = Robolectric.buildActivity(ApplyDetailActivity::class.java,
            Intent().putExtra("param", code)).setup().get()
        assertTrue(UserTestEnv.waitFor { activity.findViewById<TextView>(R.id.tv_name)?.text?.toString() == "王建国" })
        activity.findViewById<View>(R.id.bt_start).performClick()
        assertEquals("请先选择患者", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun consultantsListTheBookedDoctor() {
        book()
        val activity = Robolectric.buildActivity(MyCounselorActivity::class.java).setup().get()
        assertTrue(UserTestEnv.waitFor { (UserTestEnv.list(activity)?.count ?: 0) > 0 })
        assertEquals("王建国", (UserTestEnv.list(activity)!!.getItem(0) as CounselorBean).doctor_name)
    }
}
