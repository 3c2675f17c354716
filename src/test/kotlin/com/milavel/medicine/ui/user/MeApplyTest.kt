/*
 * Covers the account's consultation appointments: the list in MyApplyActivity, cancelling and
 * starting one from ApplyDetailActivity, and the consultant list in MyCounselorActivity. Each test
 * books through bookDoctor, which returns the appointment's order code. It then looks for that
 * code in the screen's list, or in the server's applies rows through apply().
 */
package com.milavel.medicine.ui.user

import android.content.Intent
import android.view.View
import android.widget.TextView
import com.milavel.medicine.R
import com.milavel.medicine.ui.ContentKit
import com.milavel.medicine.ui.ContentKit.bookDoctor
import com.milavel.medicine.ui.ContentKit.find
import com.milavel.medicine.ui.ContentKit.form
import com.milavel.medicine.ui.ContentKit.texts
import com.milavel.medicine.net.VRetrofit
import kotlinx.coroutines.runBlocking
import com.milavel.medicine.ui.ContentKit.list
import com.milavel.medicine.ui.ContentKit.server
import com.milavel.medicine.ui.ContentKit.toast
import com.milavel.medicine.ui.ContentKit.waitFor
import com.milavel.medicine.ui.user.activity.ApplyDetailActivity
import com.milavel.medicine.ui.user.activity.MyApplyActivity
import com.milavel.medicine.ui.user.activity.MyCounselorActivity
import com.milavel.medicine.ui.user.bean.CounselorBean
import com.milavel.medicine.ui.user.bean.MyApply
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

/** Health consultants, my appointments and the appointment detail's actions. */
@RunWith(RobolectricTestRunner::class)
class MeApplyTest {

    @get:Rule
    val fresh = ContentKit.Fresh(login = true)

    /**
     * first() throws if no applies row has this order code.
     */
    private fun apply(code: String) = server.rows("applies").first { it.get("order_code").asString == code }

    @Test
    fun bookedConsultationIsListed() {
        val code = bookDoctor()
        val activity = Robolectric.buildActivity(MyApplyActivity::class.java).setup().get()
        // list(activity) may be null before the screen is filled, and a null list counts as 0.
        waitFor("appointments listed") { (list(activity)?.count ?: 0) > 0 }
        val item = list(activity)!!.getItem(0) as MyApply
        assertEquals(code, item.order_code)
        // bookDoctor's appointment is expected to be with this doctor.
        assertEquals("王建国", item.doctor_name)
    }

    @Test
    fun consultationIsCancelledFromItsDetail() {
        val code = bookDoctor()
        val activity = Robolectric.buildActivity(ApplyDetailActivity::class.java,
            Intent().putExtra("param", code)).setup().get()
        // The detail loads asynchronously, so the doctor's name is waited for before any button is
        // clicked.
        waitFor("detail shown") { activity.findViewById<TextView>(R.id.tv_name)?.text?.toString() == "王建国" }
        activity.findViewById<View>(R.id.bt_cancel).performClick()
        val dialog = ShadowDialog.getLatestDialog()
        // The cancel click opens a confirm dialog, and its 确定 text view is what sends the cancel.
        find(dialog.window!!.decorView) { it is TextView && it.text.toString() == "确定" }!!.performClick()
        // After the cancel, the server row is expected at status "5".
        waitFor("cancelled on the server") { apply(code).get("status").asString == "5" }
        waitFor("cancel toast") { toast() == "取消成功" }
    }

    @Test
    fun startingWithoutAPatientAsksForOne() {
        val code = bookDoctor()
        val activity = Robolectric.buildActivity(ApplyDetailActivity::class.java,
            Intent().putExtra("param", code)).setup().get()
        waitFor("detail shown") { activity.findViewById<TextView>(R.id.tv_name)?.text?.toString() == "王建国" }
        activity.findViewById<View>(R.id.bt_start).performClick()
        // With no patient chosen, start is refused with a toast, and the toast is read right after
        // the click, without a wait.
        assertEquals("请先选择患者", toast())
    }

    /** The account's monthly consultant orders (not its registrations), each with the name and relation of its patient. */
    @Test
    fun consultantsListTheBookedDoctor() {
        bookDoctor()
        runBlocking {
            // A patient is added first, because okApplyDoctor needs a patient id.
            VRetrofit.service.addPatient(form("name" to "张伟", "relationType" to "2", "relation" to "父亲", "bloodType" to "1"))
            // The second booking uses type "3", and it is confirmed with the first patient that
            // getPatients(1) returns.
            val code = VRetrofit.service.applyDoctor(form("did" to "1", "type" to "3")).data.orderCode
            VRetrofit.service.okApplyDoctor(form("orderCode" to code, "patientId" to VRetrofit.service.getPatients(1).data.first().id))
        }
        val activity = Robolectric.buildActivity(MyCounselorActivity::class.java).setup().get()
        waitFor("consultants listed") { list(activity)?.items?.isNotEmpty() == true }
        // Only one 王建国 entry is listed, so the registration made by bookDoctor does not appear.
        assertEquals(listOf("王建国"), list(activity)!!.items.map { (it as CounselorBean).doctor_name })
        // The patient shows as the name followed by the relation in full-width parentheses.
        waitFor("patient shown") { activity.texts().contains("张伟（父亲）") }
    }
}
