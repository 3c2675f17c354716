package com.hyphenate.easeim.section.conversation

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.hyphenate.EMValueCallBack
import com.hyphenate.chat.EMClient
import com.hyphenate.chat.EMConversation
import com.hyphenate.chat.EMCustomMessageBody
import com.hyphenate.chat.EMMessage
import com.hyphenate.chat.EMTextMessageBody
import com.hyphenate.chat.EMUserInfo
import com.hyphenate.easeim.R
import com.hyphenate.easeim.common.db.WestDbHelper
import com.hyphenate.easeim.section.chat.activity.ChatActivity
import com.hyphenate.easeui.domain.EaseUser
import com.milavel.base.basic.BaseFragment

/** The signed-in chat account's conversations, latest first, with the peer's name, the last message and the unread count. */
class ConversationListFragment : BaseFragment() {

    private val adapter = ConversationAdapter()

    override fun getLayoutId(): Int = R.layout.em_fragment_conversation_list

    override fun initWidget(root: View) {
        super.initWidget(root)
        val list = root.findViewById<RecyclerView>(R.id.rv_conversations)
        list.layoutManager = LinearLayoutManager(context)
        list.adapter = adapter
    }

    override fun onResume() {
        super.onResume()
        refresh()
    }

    fun refresh() {
        val conversations = EMClient.getInstance().chatManager().allConversations.values
            .filter { it.lastMessage != null }
            .sortedByDescending { it.lastMessage.msgTime }
        val db = WestDbHelper.getInstance(requireContext())
        val ids = conversations.filter { !it.isGroup }.map { it.conversationId() }.toTypedArray()
        EMClient.getInstance().userInfoManager().fetchUserInfoByUserId(ids, object : EMValueCallBack<Map<String, EMUserInfo>> {
            override fun onSuccess(value: Map<String, EMUserInfo>) {
                value.values.filter { !it.nickname.isNullOrEmpty() }.forEach {
                    db.saveUser(EaseUser(it.userId).apply { nickname = it.nickname; avatar = it.avatarUrl })
                }
            }

            override fun onError(error: Int, errorMsg: String?) {}
        })
        adapter.items = conversations
        adapter.names = conversations.associate { it.conversationId() to (db.getUser(it.conversationId())?.nickname ?: it.conversationId()) }
        adapter.notifyDataSetChanged()
        requireView().findViewById<View>(R.id.tv_conversation_empty).visibility = if (conversations.isEmpty()) View.VISIBLE else View.GONE
    }

    private class ConversationAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        var items: List<EMConversation> = emptyList()
        var names: Map<String, String> = emptyMap()

        override fun getItemCount() = items.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
            object : RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.em_item_conversation, parent, false)) {}

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val c = items[position]
            val view = holder.itemView
            view.findViewById<TextView>(R.id.tv_conversation_name).text = names[c.conversationId()] ?: c.conversationId()
            view.findViewById<TextView>(R.id.tv_conversation_message).text = summary(c.lastMessage)
            val unread = view.findViewById<TextView>(R.id.tv_conversation_unread)
            unread.text = c.unreadMsgCount.toString()
            unread.visibility = if (c.unreadMsgCount > 0) View.VISIBLE else View.GONE
            view.setOnClickListener {
                ChatActivity.actionStart(it.context, c.conversationId(),
                    if (c.isGroup) ChatActivity.CHATTYPE_GROUP else ChatActivity.CHATTYPE_SINGLE, 0)
            }
        }

        private fun summary(message: EMMessage): String = when (val body = message.body) {
            is EMTextMessageBody -> body.message
            is EMCustomMessageBody -> when (body.event()) {
                "doctorInfo" -> "[医生名片]"
                "drugsInfo" -> "[处方]"
                else -> "[${body.event()}]"
            }
            else -> "[${message.type}]"
        }
    }
}
