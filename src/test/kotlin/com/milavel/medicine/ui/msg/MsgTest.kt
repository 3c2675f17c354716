/*
 * Checks the Msg tab of MainActivity: the message centre's categories, a category's message list
 * with its read marking and loading state, and opening the chat list after the chat sign-in.
 * signIn logs in a new account and returns its hx_username from the server's users rows.
 * mainOnMsgTab builds MainActivity and switches to the Msg tab, and msgTab finds that tab's
 * fragment. The intents that screens start are read through shadowOf, and open checks each one
 * against the expected class before building that screen with Robolectric.
 */
package com.milavel.medicine.ui.msg

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.view.View
import android.widget.EditText
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.hyphenate.EMCallBack
import com.hyphenate.chat.EMClient
import com.hyphenate.chat.EMCustomMessageBody
import com.hyphenate.chat.EMMessage
import com.hyphenate.easeim.EaseHelper
import com.hyphenate.easeim.section.chat.activity.ChatActivity
import com.hyphenate.easeim.section.chat.views.ChatRowDoctorInfo
import com.hyphenate.easeim.section.chat.views.ChatRowDrugsInfo
import com.hyphenate.easeim.section.conversation.ConversationListFragment
import com.milavel.medicine.MainActivity
import com.milavel.medicine.WebActivity
import com.milavel.base.basic.BaseRecyclerAdapter
import com.milavel.medicine.ui.ContentKit.child
import com.milavel.medicine.ui.ContentKit.row
import com.milavel.medicine.R
import com.milavel.medicine.ease.ConversationListActivity
import com.milavel.medicine.ease.EaseUtils
import com.milavel.medicine.main.tabs.MsgTabFragment
import com.milavel.medicine.ui.ContentKit
import com.milavel.medicine.ui.ContentKit.idle
import com.milavel.medicine.ui.ContentKit.layOutScreen
import com.milavel.medicine.ui.ContentKit.server
import com.milavel.medicine.ui.ContentKit.waitFor
import com.milavel.medicine.ui.msg.activity.SystemMsgActivity
import com.milavel.medicine.ui.msg.fragment.MsgTabListFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** Messaging from the Msg tab: the message centre and the chat list after the chat sign-in (the chat itself is in ease/ChatTest). */
@RunWith(RobolectricTestRunner::class)
class MsgTest {

    @get:Rule
    val fresh = ContentKit.Fresh()

    private val app: Application = RuntimeEnvironment.getApplication()

    /** Signs in as a new account of the stand-in; answers its chat user name. */
    private fun signIn(): String {
        val user = ContentKit.loginUser()
        // first throws if the server has no users row with the new account's id.
        return server.rows("users").first { it.get("id").asString == user.id }.get("hx_username").asString
    }

    private fun mainOnMsgTab(): MainActivity {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<View>(R.id.nav_item_notice).performClick()
        // Running the queued work finishes the tab switch before the tab's fragment is looked up.
        idle()
        return main
    }

    /**
     * The cast throws if main_container holds any fragment other than MsgTabFragment.
     */
    private fun msgTab(main: FragmentActivity) = main.supportFragmentManager.findFragmentById(R.id.main_container) as MsgTabFragment

    /** Opens the chat list from the Msg tab's button: MainActivity.hxLogin signs in to chat with the server's account first. */
    private fun openChatList(main: MainActivity): Intent {
        msgTab(main).requireView().findViewById<View>(R.id.tv_right).performClick()
        var next: Intent? = null
        // nextStartedActivity removes the intent it returns, so the first intent found is kept in
        // next and later polls fetch nothing more. The chat sign-in runs first, so the intent may
        // arrive only after several polls.
        waitFor("chat list opened") { next = next ?: shadowOf(main).nextStartedActivity; next != null }
        return next!!
    }

    private fun <T : Activity> open(intent: Intent, cls: Class<T>): T {
        // The intent's target is asserted first, so a wrong screen fails here instead of being
        // built.
        assertEquals(cls.name, intent.component!!.className)
        return Robolectric.buildActivity(cls, intent).setup().get()
    }

    @Test
    fun messageCentreListsTheAccountsMessagesAndOpensACategory() {
        signIn()
        val main = mainOnMsgTab()
        val list = msgTab(main).childFragmentManager.fragments.filterIsInstance<MsgTabListFragment>().single()
        waitFor("message rows") { list.mAdapter.data.isNotEmpty() }
        // types 1, 4 and 5 always show; 1 and 4 carry the stand-in's welcome messages, one unread each
        assertEquals(listOf("1", "4", "5"), list.mAdapter.data.map { it.message_type })
        assertEquals("欢迎使用健康服务，祝您身体健康！", list.mAdapter.data[0].content)
        // A num of 1 marks the first category's single unread message.
        assertEquals(1, list.mAdapter.data[0].num)
        list.requireView().findViewById<RecyclerView>(R.id.recyclerView).run {
            // Zero specs are unspecified measures. The layout at 1080 by 1920 binds the rows, so
            // position 0 has a holder to click.
            measure(0, 0); layout(0, 0, 1080, 1920)
            findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        }
        val next = shadowOf(main).nextStartedActivity
        assertEquals(SystemMsgActivity::class.java.name, next.component!!.className)
        // The category opens with its message_type as the name extra.
        assertEquals("1", next.getStringExtra("name"))
        // The message, unread, opens what its kind (message_state "1": a page) names; the tap marks it read.
        val msgs = open(next, SystemMsgActivity::class.java)
        val row = ContentKit.views(msgs.window.decorView).filterIsInstance<RecyclerView>().first { it.adapter is BaseRecyclerAdapter<*> }
            .row("欢迎使用健康服务，祝您身体健康！")
        // The dot marks the message as unread. Tapping the row starts the web page the message
        // names, and the server row's status then becomes "1".
        assertEquals(View.VISIBLE, row.child(R.id.tv_dot).visibility)
        row.performClick()
        val page = shadowOf(msgs).nextStartedActivity
        assertEquals(WebActivity::class.java.name, page.component!!.className)
        assertEquals("https://www.medicine.example/welcome.html", (page.getSerializableExtra("param") as WebActivity.Params).url)
        waitFor("read") { ContentKit.mine("messages").first { it.get("message_type").asString == "1" }.get("status").asString == "1" }
    }

    /** A category's request takes no page, so its one answer, however long, is the whole list: no more is loaded. */
    @Test
    fun aLongCategoryEndsWithItsWholeList() {
        signIn()
        // The uid on the account's first message names the account that the other accounts'
        // messages are moved to.
        val mine = ContentKit.mine("messages").first().get("uid").asString
        repeat(10) { // ten more accounts' welcome messages, given to this account
            val other = server.addUser(ContentKit.newPhone(), "123456")
            // Every message of each new account is moved to this account as type 1.
            server.update("messages", "uid", other, mapOf("uid" to mine, "message_type" to "1"))
        }
        val msgs = open(Intent(app, SystemMsgActivity::class.java).putExtra("name", "1"), SystemMsgActivity::class.java)
        val list = ContentKit.views(msgs.window.decorView).filterIsInstance<RecyclerView>().first { it.adapter is BaseRecyclerAdapter<*> }
        val adapter = list.adapter as BaseRecyclerAdapter<*>
        // The list must show all 21 rows, the account's own together with those moved over, and
        // then report STATE_NO_MORE.
        waitFor("21 messages") { adapter.items.size == 21 }
        waitFor("no more to load") { adapter.state == BaseRecyclerAdapter.STATE_NO_MORE }
        list.layOutScreen()
        // Scrolling by 20,000 pixels reaches the end of the laid-out list; the state staying
        // STATE_NO_MORE shows that no further request was made.
        list.scrollBy(0, 20_000) // to its end: nothing more is asked for
        assertEquals(BaseRecyclerAdapter.STATE_NO_MORE, adapter.state)
    }

    @Test
    fun chatListOpensAfterTheChatSignIn() {
        val hxUser = signIn()
        val main = mainOnMsgTab()
        val chatList = open(openChatList(main), ConversationListActivity::class.java)
        // Opening the chat list signed the chat client in as the account's hx_username.
        assertEquals(hxUser, EMClient.getInstance().currentUser)
        val fragment = chatList.supportFragmentManager.fragments.filterIsInstance<ConversationListFragment>().single()
        // The new account has no conversations, so the empty view is visible.
        assertEquals(View.VISIBLE, fragment.requireView().findViewById<View>(R.id.tv_conversation_empty).visibility)
    }
}
