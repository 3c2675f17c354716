/*
 * Opens a conversation by the id and type in the launch extras and shows its messages in an
 * EaseMessageAdapter extended with two custom delegates. It also sends typed text as a text
 * message. refresh is the one path that reloads the list: it marks every message read, replaces
 * the adapter data with the conversation's messages and scrolls to the newest. send calls refresh
 * only when the message has not already failed.
 */
package com.hyphenate.easeim.section.chat.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.EditText
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.hyphenate.chat.EMClient
import com.hyphenate.chat.EMConversation
import com.hyphenate.chat.EMMessage
import com.hyphenate.easeim.R
import com.hyphenate.easeim.common.db.WestDbHelper
import com.hyphenate.easeim.common.utils.ToastUtils
import com.hyphenate.easeim.section.base.BaseInitActivity
import com.hyphenate.easeim.section.chat.delegates.ChatDoctorInfoAdapterDelegate
import com.hyphenate.easeim.section.chat.delegates.ChatDrugsInfoAdapterDelegate
import com.hyphenate.easeui.adapter.EaseMessageAdapter
import com.qmuiteam.qmui.widget.QMUITopBarLayout

/**
 * A chat with one user (chatType 1) or a group (chatType 2): its messages, through the app's doctor-card and drug-card rows and
 * the text row, and a box to send a text. showType is kept for the screens that open it.
 */
class ChatActivity : BaseInitActivity() {

    /**
     * Empty when the launch intent carries no id.
     */
    var conversationId = ""
        private set
    /**
     * Any value other than CHATTYPE_GROUP is treated as a one-to-one chat, both when loading the
     * conversation and when sending.
     */
    var chatType = CHATTYPE_SINGLE
        private set
    var showType = 0
        private set

    val adapter: EaseMessageAdapter = EaseMessageAdapter()
        .addDelegate(ChatDoctorInfoAdapterDelegate())
        .addDelegate(ChatDrugsInfoAdapterDelegate())

    private lateinit var list: RecyclerView

    override fun getContentView(): Int = R.layout.em_activity_chat

    override fun initIntent(intent: Intent) {
        conversationId = intent.getStringExtra(EXTRA_CONVERSATION_ID) ?: ""
        chatType = intent.getIntExtra(EXTRA_CHAT_TYPE, CHATTYPE_SINGLE)
        showType = intent.getIntExtra(EXTRA_SHOW_TYPE, 0)
    }

    override fun initView(savedInstanceState: Bundle?) {
        val topbar = findViewById<QMUITopBarLayout>(R.id.topbar)
        // Falls back to the raw id when the local store has no nickname for it or has no account
        // open.
        topbar.setTitle(WestDbHelper.getInstance(this).getUser(conversationId)?.nickname ?: conversationId)
        topbar.addLeftBackImageButton().setOnClickListener { finish() }
        list = findViewById(R.id.rv_messages)
        // stackFromEnd keeps a short history at the bottom, next to the input box.
        list.layoutManager = LinearLayoutManager(this).apply { stackFromEnd = true }
        list.adapter = adapter
        findViewById<android.view.View>(R.id.btn_send).setOnClickListener { send() }
    }

    override fun initHXData() {
        // With no conversation, the screen shows a toast and closes instead of showing an empty
        // chat.
        if (conversation() == null) {
            ToastUtils.showToast("聊天未登录")
            finish()
            return
        }
        refresh()
    }

    /**
     * The last argument asks the SDK to create the conversation if it does not exist yet.
     */
    private fun conversation(): EMConversation? = EMClient.getInstance().chatManager().getConversation(
        conversationId,
        if (chatType == CHATTYPE_GROUP) EMConversation.EMConversationType.GroupChat else EMConversation.EMConversationType.Chat,
        true
    )

    /** Shows the conversation's messages, now read. */
    fun refresh() {
        val conversation = conversation() ?: return
        conversation.markAllMessagesAsRead()
        adapter.setData(conversation.allMessages)
        // Scrolls to itemCount - 1, the newest message; an empty list skips this, since -1 is not
        // a valid position.
        if (adapter.itemCount > 0) list.scrollToPosition(adapter.itemCount - 1)
    }

    private fun send() {
        val input = findViewById<EditText>(R.id.et_message)
        // Trimmed, so input made only of whitespace counts as empty.
        val text = input.text.toString().trim()
        if (text.isEmpty()) {
            ToastUtils.showToast("请输入消息")
            return
        }
        val message = EMMessage.createTxtSendMessage(text, conversationId)
        // createTxtSendMessage builds a one-to-one message, so a group chat has to switch the type
        // before sending.
        if (chatType == CHATTYPE_GROUP) message.chatType = EMMessage.ChatType.GroupChat
        EMClient.getInstance().chatManager().sendMessage(message)
        // The status is read straight after sendMessage. A FAIL already set by then keeps the text
        // in the box for another try, while a send that is still pending clears it.
        if (message.status() == EMMessage.Status.FAIL) {
            ToastUtils.showToast("发送失败")
            return
        }
        input.setText("")
        refresh()
    }

    companion object {
        const val CHATTYPE_SINGLE = 1
        const val CHATTYPE_GROUP = 2
        const val EXTRA_CONVERSATION_ID = "conversationId"
        const val EXTRA_CHAT_TYPE = "chatType"
        const val EXTRA_SHOW_TYPE = "showType"

        @JvmStatic
        fun actionStart(context: Context, conversationId: String, chatType: Int, showType: Int) {
            context.startActivity(
                Intent(context, ChatActivity::class.java)
                    .putExtra(EXTRA_CONVERSATION_ID, conversationId)
                    .putExtra(EXTRA_CHAT_TYPE, chatType)
                    .putExtra(EXTRA_SHOW_TYPE, showType)
            )
        }
    }
}
