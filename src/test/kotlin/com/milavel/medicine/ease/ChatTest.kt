/*
 * Robolectric tests of HXViewModel, the conversation list and ChatActivity, run against
 * ContentKit's server and the IM SDK. HXViewModel fetches the chat account from that server and
 * signs in to the IM SDK with it. Tests that need a chat user call ContentKit.login and then
 * chatSignIn. A doctor's message comes from doctorSends, which switches the IM account to doctor1
 * and back, so everything after it runs as the patient again. chat builds a ChatActivity for one
 * conversation, and its rows are read only after the RecyclerView is measured and laid out.
 */
package com.milavel.medicine.ease

import android.app.Application
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import com.hyphenate.EMCallBack
import com.hyphenate.EMError
import com.hyphenate.chat.EMClient
import com.hyphenate.chat.EMCustomMessageBody
import com.hyphenate.chat.EMMessage
import com.hyphenate.easeim.EaseHelper
import com.hyphenate.easeim.common.livedatas.SingleSourceLiveData
import com.hyphenate.easeim.common.net.Resource
import com.hyphenate.easeim.common.repositories.EMPushManagerRepository
import com.hyphenate.easeim.section.chat.activity.ChatActivity
import com.hyphenate.easeim.section.chat.views.ChatRowDoctorInfo
import com.hyphenate.easeim.section.chat.views.ChatRowDrugsInfo
import com.hyphenate.easeim.section.conversation.ConversationListFragment
import com.hyphenate.easeui.domain.EaseUser
import com.milavel.base.config.AccountHelper
import com.milavel.medicine.R
import com.milavel.medicine.main.bean.HuanXinInfo
import com.milavel.medicine.main.viewmodel.HXViewModel
import com.milavel.medicine.ui.shop.activity.ConfirmOrderActivity
import com.milavel.medicine.ui.user.activity.MyRecipeHXActivity
import com.milavel.medicine.ui.ContentKit
import com.milavel.medicine.ui.ContentKit.idle
import com.milavel.medicine.ui.ContentKit.server
import com.milavel.medicine.ui.ContentKit.texts
import com.milavel.medicine.ui.ContentKit.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/**
 * The app's IM layer against the in-memory IM stand-in: the chat sign-in with the account the server stand-in hands out
 * (HXViewModel), the chat list, and a chat with a doctor with its doctor card and prescription card.
 */
@RunWith(RobolectricTestRunner::class)
class ChatTest {

    @get:Rule
    val fresh = ContentKit.Fresh()

    private val app: Application = RuntimeEnvironment.getApplication()

    /** HXViewModel as the screens use it: the chat account from the server, then the IM sign-in with it. */
    private fun chatSignIn(): HuanXinInfo {
        val vm = HXViewModel()
        var info: HuanXinInfo? = null
        vm.huanXinRegister { info = it }
        waitFor("chat account") { info != null }
        var result: Resource<EaseUser>? = null
        vm.getLoginObservable(info!!.username, info!!.password).observeForever { result = it }
        waitFor("chat sign-in") { result?.status == Resource.Status.SUCCESS }
        assertEquals(info!!.username, result!!.data.username)
        // Turned on as after a real sign-in; the last test checks that EaseUtils.logout turns it
        // off again.
        EaseHelper.getInstance().autoLogin = true
        return info!!
    }

    /**
     * A refused sign-in throws from the callback. Callers go on right after this call without
     * waiting, so the sign-in must be complete when it returns.
     */
    private fun login(user: String, pwd: String) = EMClient.getInstance().login(user, pwd, object : EMCallBack {
        override fun onSuccess() {}
        override fun onError(code: Int, error: String?) = throw AssertionError(error)
    })

    /** The doctor's side: signs in to the IM stand-in as the doctor, sends a custom message, signs the patient back in. */
    private fun doctorSends(to: HuanXinInfo, event: String, params: Map<String, String>) {
        EMClient.getInstance().createAccount("doctor1", "d-pass")
        login("doctor1", "d-pass")
        // The event name picks the row the chat draws: doctorInfo becomes a ChatRowDoctorInfo and
        // drugsInfo a ChatRowDrugsInfo, as the card test checks.
        val m = EMMessage.createSendMessage(EMMessage.Type.CUSTOM)
        m.addBody(EMCustomMessageBody(event).apply { setParams(params) })
        m.to = to.username
        EMClient.getInstance().chatManager().sendMessage(m)
        // Switching back makes the patient the current user again, and the message just sent
        // counts as unread in the patient's conversation with doctor1.
        login(to.username, to.password)
    }

    /**
     * setup runs the activity through create, start and resume, so any check ChatActivity makes on
     * opening has already run when this returns.
     */
    private fun chat(id: String) = Robolectric.buildActivity(ChatActivity::class.java,
        Intent(app, ChatActivity::class.java).putExtra("conversationId", id).putExtra("chatType", 1)).setup().get()

    @Test
    fun chatSignInTakesTheServersAccountAndChecksIt() {
        ContentKit.login()
        val info = chatSignIn()
        // The IM user name must be the hx_username the server keeps for the logged-in app user.
        val row = server.rows("users").first { it.get("id").asString == AccountHelper.getUserId() }
        assertEquals(row.get("hx_username").asString, info.username)
        assertEquals(info.username, EMClient.getInstance().currentUser)
        var auto: Resource<Boolean>? = null
        // observeForever hands over loginData's current value at once, so auto is set before the
        // assert without any wait.
        HXViewModel().loginData.observeForever { auto = it }
        assertEquals(true, auto!!.data)

        // a wrong password is refused by the IM stand-in, and auto login then reports no sign-in
        EMClient.getInstance().logout(true)
        var wrong: Resource<EaseUser>? = null
        HXViewModel().getLoginObservable(info.username, "nope").observeForever { wrong = it }
        waitFor("refused") { wrong?.status == Resource.Status.ERROR }
        assertEquals(EMError.USER_AUTHENTICATION_FAILED, wrong!!.errorCode)
        HXViewModel().loginData.observeForever { auto = it }
        assertEquals(Resource.Status.ERROR, auto!!.status)
    }

    @Test
    fun chatAccountNeedsALogin() {
        val vm = HXViewModel()
        var info: HuanXinInfo? = null
        vm.huanXinRegister { info = it }
        // Without ContentKit.login there is no app user, so the account request fails. The error
        // comes through mException with code 10036, and the callback given to huanXinRegister
        // never runs.
        waitFor("error") { vm.mException.value != null }
        assertEquals(10036, vm.mException.value!!.code)
        assertNull(info)
    }

    @Test
    fun chatWithADoctorShowsTheTextSentAndTheDoctorsCards() {
        ContentKit.login()
        val me = chatSignIn()
        val empty = Robolectric.buildActivity(ConversationListActivity::class.java).setup().get()
        val emptyList = empty.supportFragmentManager.fragments.filterIsInstance<ConversationListFragment>().single()
        assertEquals(View.VISIBLE, emptyList.requireView().findViewById<View>(R.id.tv_conversation_empty).visibility)
        // intoChat only starts ChatActivity. The started intent is checked here, and the chat
        // itself is built separately below.
        EaseUtils.intoChat(empty, "doctor1", 1, 0)
        val opened = shadowOf(empty).nextStartedActivity
        assertEquals(ChatActivity::class.java.name, opened.component!!.className)
        assertEquals("doctor1", opened.getStringExtra("conversationId"))

        val chat = chat("doctor1")
        // An empty input is refused with a toast and nothing is sent. After a text is sent, the
        // adapter holds one row and the input is cleared.
        chat.findViewById<View>(R.id.btn_send).performClick()
        assertEquals("请输入消息", ShadowToast.getTextOfLatestToast())
        chat.findViewById<EditText>(R.id.et_message).setText("医生您好，我头疼")
        chat.findViewById<View>(R.id.btn_send).performClick()
        assertEquals(1, chat.adapter.itemCount)
        assertEquals("", chat.findViewById<EditText>(R.id.et_message).text.toString())

        doctorSends(me, "doctorInfo", mapOf("name" to "王建国", "title" to "主任医师", "hospital" to "市第一医院"))
        // The list holds two drug entries joined by '*'. Each entry has three comma-separated
        // fields ending in a picture path, so the card below shows 2 items.
        doctorSends(me, "drugsInfo", mapOf("list" to "r88,阿莫西林胶囊,/img/a.png*r89,布洛芬,/img/b.png"))
        val conversation = EMClient.getInstance().chatManager().getConversation("doctor1")
        // There are three messages: the patient's text plus the doctor's two cards. Only the two
        // received ones count as unread.
        assertEquals(3, conversation.allMessages.size)
        assertEquals(2, conversation.unreadMsgCount)

        // the chat list shows the conversation with its last message and unread count
        val list = Robolectric.buildActivity(ConversationListActivity::class.java).setup().get()
        val fragment = list.supportFragmentManager.fragments.filterIsInstance<ConversationListFragment>().single()
        // A RecyclerView binds no view holders until it is measured and laid out; without this,
        // findViewHolderForAdapterPosition returns null.
        val rows = fragment.requireView().findViewById<RecyclerView>(R.id.rv_conversations).apply { measure(0, 0); layout(0, 0, 1080, 1920) }
        val item = rows.findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals("doctor1", item.findViewById<TextView>(R.id.tv_conversation_name).text.toString())
        // The preview is the last message, the drugsInfo card, shown by a fixed tag rather than by
        // its fields.
        assertEquals("[处方]", item.findViewById<TextView>(R.id.tv_conversation_message).text.toString())
        assertEquals("2", item.findViewById<TextView>(R.id.tv_conversation_unread).text.toString())
        item.performClick()
        assertEquals(ChatActivity::class.java.name, shadowOf(list).nextStartedActivity.component!!.className)

        // the chat shows the cards through the app's own rows, and reading clears the unread count
        val again = chat("doctor1")
        // 4000 pixels tall so all three rows are bound: position 0 is the text, 1 the doctor card
        // and 2 the drugs card.
        val list2 = again.findViewById<RecyclerView>(R.id.rv_messages).apply { measure(0, 0); layout(0, 0, 1080, 4000) }
        val views = (0 until again.adapter.itemCount).map { list2.findViewHolderForAdapterPosition(it)!!.itemView }
        assertTrue(views[1] is ChatRowDoctorInfo)
        assertEquals("王建国", views[1].findViewById<TextView>(R.id.tv_doctor_name).text.toString())
        assertEquals("主任医师 · 市第一医院", views[1].findViewById<TextView>(R.id.tv_doctor_info).text.toString())
        assertTrue(views[2] is ChatRowDrugsInfo)
        assertEquals(2, views[2].findViewById<RecyclerView>(R.id.rv_drugs).adapter!!.itemCount)
        // The same conversation object reads 0 once the chat has been opened, since opening it
        // marks the messages read.
        assertEquals(0, conversation.unreadMsgCount)
    }

    /** The card's tap orders the prescription of its first drug and opens the order's confirmation. */
    @Test
    fun prescriptionCardOrdersThePrescriptionOfItsFirstDrug() {
        ContentKit.login()
        val me = chatSignIn()
        // the doctor's prescription 1 is made for this account
        server.update("recipes", "id", "1", mapOf("uid" to AccountHelper.getUserId()))
        server.update("recipe_goods", "recipe_id", "1", mapOf("uid" to AccountHelper.getUserId()))
        val drug = server.rows("recipe_goods").first { it.get("recipe_id").asString == "1" }
        // The first entry carries 1, the prescription updated above, together with that
        // prescription's drug name; the second entry is never ordered.
        doctorSends(me, "drugsInfo", mapOf("list" to "1,${drug.get("name").asString},/img/a.png*r89,布洛芬,/img/b.png"))
        val chat = chat("doctor1")
        val rows = chat.findViewById<RecyclerView>(R.id.rv_messages).apply { measure(0, 0); layout(0, 0, 1080, 4000) }
        // The single card sent above sits at position 0. Tapping it opens MyRecipeHXActivity,
        // which finishes once the order is made and then opens the confirmation.
        rows.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val recipe = ContentKit.next(chat, MyRecipeHXActivity::class.java)
        waitFor("order made") { recipe.isFinishing }
        assertEquals("创建订单成功", ShadowToast.getTextOfLatestToast())
        val confirm = ContentKit.next(recipe, ConfirmOrderActivity::class.java)
        // The confirmation lists the drug of prescription 1.
        assertTrue(confirm.texts().contains(drug.get("name").asString))
    }

    @Test
    fun chatNeedsTheChatSignIn() {
        val chat = chat("doctor1")
        // Without chatSignIn the chat refuses to open: it shows a toast and the activity finishes
        // itself.
        assertEquals("聊天未登录", ShadowToast.getTextOfLatestToast())
        assertTrue(chat.isFinishing)
    }

    @Test
    fun userInfoAndPushNicknameOfTheChatAccount() {
        ContentKit.login()
        chatSignIn()
        EMClient.getInstance().userInfoManager().updateOwnInfoByAttribute(com.hyphenate.chat.EMUserInfo.EMUserInfoType.NICKNAME, "小王", null)
        // setUserInfo copies the IM nickname into PreferenceManager's current nickname.
        EaseUtils.setUserInfo()
        assertEquals("小王", com.hyphenate.easeim.common.utils.PreferenceManager.getInstance().currentUserNick)

        // One SingleSourceLiveData stays observed while its source changes, the way a screen swaps
        // one repository call for the next.
        val observable = SingleSourceLiveData<Resource<Boolean>>()
        var result: Resource<Boolean>? = null
        observable.observeForever(Observer { result = it })
        // The user is signed in, so the repository passes the empty nickname to the SDK, and the
        // SDK's onError makes this result an error.
        observable.setSource(EMPushManagerRepository().updatePushNickname(""))
        idle() // the SDK's answer comes back to the main thread
        assertEquals(Resource.Status.ERROR, result!!.status)
        observable.setSource(EMPushManagerRepository().updatePushNickname("小王"))
        idle()
        assertEquals(true, result!!.data)
        assertEquals("小王", EMClient.getInstance().pushManager().pushNickname)

        var out = false
        // The logout callback has run by the time logout returns, and it leaves neither an IM
        // sign-in nor auto login.
        EaseUtils.logout { out = true }
        assertTrue(out)
        assertTrue(!EMClient.getInstance().isLoggedInBefore && !EaseHelper.getInstance().autoLogin)
    }
}
