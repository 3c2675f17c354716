/*
 * Follows service screens into a chat and checks that the sent text reached the doctor. Before
 * each test a "doctor1" chat account is created and autoLogin is cleared; after each test the
 * session is logged out and autoLogin is cleared again. doctorReads switches the single EMClient
 * session to doctor1 and reads the conversation keyed by the patient's chat username. After that
 * call the patient is no longer signed in, so each test calls it last. next polls the launching
 * activity's shadow until a started intent appears.
 */
package com.milavel.medicine.ease

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.hyphenate.EMCallBack
import com.hyphenate.chat.EMClient
import com.hyphenate.chat.EMTextMessageBody
import com.hyphenate.easeim.EaseHelper
import com.hyphenate.easeim.section.chat.activity.ChatActivity
import com.milavel.base.basic.BaseRecyclerAdapter
import com.milavel.base.config.AccountHelper
import com.milavel.medicine.MainActivity
import com.milavel.medicine.R
import com.milavel.medicine.net.VRetrofit
import com.milavel.medicine.ui.ContentKit
import com.milavel.medicine.ui.ContentKit.allViews
import com.milavel.medicine.ui.ContentKit.open
import com.milavel.medicine.ui.ContentKit.server
import com.milavel.medicine.ui.ContentKit.toast
import com.milavel.medicine.ui.ContentKit.waitFor
import com.milavel.medicine.ui.account.activity.SmsLoginActivity
import com.milavel.medicine.ui.doctor.activity.DoctorDetailActivity
import com.milavel.medicine.ui.greenpass.activity.GPDoctorDetailActivity
import com.milavel.medicine.ui.user.activity.MyCounselorActivity
import kotlinx.coroutines.runBlocking
import okhttp3.MultipartBody
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.junit.Rule

/** Chats opened from service screens: with my health consultant and with the green-pass customer service. */
@RunWith(RobolectricTestRunner::class)
class ServiceChatTest {

    @get:Rule
    val fresh = ContentKit.Fresh()

    private val app: Application = RuntimeEnvironment.getApplication()
    @Before
    fun chatAccount() {
        // autoLogin is cleared before and after every test, so a setting left by one test does not
        // carry into the next.
        EaseHelper.getInstance().autoLogin = false
        // doctor 1's chat account, fresh, so that the test can read what reached it
        EMClient.getInstance().createAccount("doctor1", "d-pass")
    }

    @After
    fun chatLoggedOut() {
        EMClient.getInstance().logout(true)
        EaseHelper.getInstance().autoLogin = false
    }

    /**
     * This is the logged-in user's chat username from the server's users table. first throws if
     * the user has no row.
     */
    private fun hxUser() = server.rows("users").first { it.get("id").asString == AccountHelper.getUserId() }.get("hx_username").asString

    /** The next screen the activity started, once it has started one. */
    private fun next(a: Activity): Intent {
        var i: Intent? = null
        // next ?: keeps the first intent seen, since nextStartedActivity consumes it.
        waitFor("next screen") { i = i ?: shadowOf(a).nextStartedActivity; i != null }
        return i!!
    }

    /** What doctor 1 got from [from], read in doctor 1's own chat account. */
    private fun doctorReads(from: String): List<String> {
        EMClient.getInstance().login("doctor1", "d-pass", object : EMCallBack {
            override fun onSuccess() {}
            override fun onError(code: Int, error: String?) = throw AssertionError(error)
        })
        // Every message is read as a text body, so this works only while the conversation holds
        // text messages; any other body type makes the cast throw.
        return EMClient.getInstance().chatManager().getConversation(from).allMessages.map { (it.body as EMTextMessageBody).message }
    }

    @Test
    fun consultantChatOpensFromMyConsultants() {
        ContentKit.login()
        val me = hxUser()
        runBlocking {
            // Applying to doctor 1 with type "3" returns an order code, and joining with that code
            // makes doctor 1 this account's consultant, so My Consultants lists one entry.
            val code = VRetrofit.service.applyDoctor(MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("did", "1").addFormDataPart("type", "3").build()).data.orderCode
            VRetrofit.service.addJoin(code)
        }
        val main = open(MainActivity::class.java, Intent(app, MainActivity::class.java))
        main.findViewById<View>(R.id.nav_item_me).performClick()
        // The consultants entry appears only after the Me tab has loaded the account's data.
        waitFor("consultants entry") { main.findViewById<View>(R.id.tv_consultant)?.visibility == View.VISIBLE }
        main.findViewById<View>(R.id.tv_consultant).performClick()
        val consultants = open(MyCounselorActivity::class.java, next(main))

        val list = consultants.allViews().filterIsInstance<RecyclerView>().first()
        waitFor("consultation listed") { (list.adapter as BaseRecyclerAdapter<*>).count == 1 }
        list.measure(0, 0); list.layout(0, 0, 1080, 1920)
        // bt_right in the single row is the contact button, labelled "立即联系".
        val contact = list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<TextView>(R.id.bt_right)
        assertEquals("立即联系", contact.text.toString())
        contact.performClick()
        val intent = next(consultants)
        assertEquals("doctor1", intent.getStringExtra("conversationId"))
        // Tapping contact also signs the app's own chat account in, which is why currentUser is
        // the patient's username.
        assertEquals(me, EMClient.getInstance().currentUser)

        val chat = open(ChatActivity::class.java, intent)
        chat.findViewById<EditText>(R.id.et_message).setText("您好，我想问一下复查的时间")
        chat.findViewById<View>(R.id.btn_send).performClick()
        // doctor1 must have received exactly the one text typed here.
        assertEquals(listOf("您好，我想问一下复查的时间"), doctorReads(me))
    }

    @Test
    fun greenPassServiceChatNeedsALoginThenOpensTheDoctorsChat() {
        // This test starts logged out. The doctor detail is opened for doctor id "1".
        val doctor = open(DoctorDetailActivity::class.java, Intent(app, DoctorDetailActivity::class.java).putExtra("param", "1"))
        waitFor("doctor shown") { doctor.findViewById<TextView>(R.id.tv_nick).text.isNotEmpty() }
        doctor.findViewById<View>(R.id.llReservation).performClick()
        // Reservation and then the type selector lead to the green-pass doctor screen.
        doctor.findViewById<View>(R.id.tvSelectType).performClick()
        val gp = open(GPDoctorDetailActivity::class.java, next(doctor))
        waitFor("green-pass doctor shown") { gp.findViewById<TextView>(R.id.tv_nick).text.toString() == "王建国" }

        gp.findViewById<View>(R.id.ttKfLayout).performClick()
        // Logged out, the customer-service tap shows "请登录" and starts SMS login instead of a chat.
        assertEquals("请登录", toast())
        assertEquals(SmsLoginActivity::class.java.name, next(gp).component!!.className)

        ContentKit.login()
        val me = hxUser()
        // The same tap after logging in opens a chat with doctor1 as chatType 1.
        gp.findViewById<View>(R.id.ttKfLayout).performClick()
        val intent = next(gp)
        assertEquals("doctor1", intent.getStringExtra("conversationId"))
        assertEquals(1, intent.getIntExtra("chatType", 0))
        assertEquals(me, EMClient.getInstance().currentUser)
        val chat = open(ChatActivity::class.java, intent)
        // Because the tap signed the chat in, the chat stays open, unlike a chat opened with no
        // sign-in.
        assertFalse(chat.isFinishing)
        chat.findViewById<EditText>(R.id.et_message).setText("请问挂号后怎么就诊？")
        chat.findViewById<View>(R.id.btn_send).performClick()
        assertEquals(listOf("请问挂号后怎么就诊？"), doctorReads(me))
    }
}
