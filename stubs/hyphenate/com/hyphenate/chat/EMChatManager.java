// Stand-in for the Easemob IM SDK's com.hyphenate.chat.EMChatManager (the SDK is served but loads native code that the JVM can't run).
package com.hyphenate.chat;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The logged-in account's conversations. A message sent is kept in the sender's conversation and a copy is put, unread, into the
 * receiver's (into every member's for a group id that names no account).
 */
public class EMChatManager {
    private final EMClient client;

    EMChatManager(EMClient client) {
        this.client = client;
    }

    /** The SDK loads the stored conversations into memory here; the stand-in's are always in memory. */
    public void loadAllConversations() {
    }

    public Map<String, EMConversation> getAllConversations() {
        String me = client.getCurrentUser();
        if (me == null) return new LinkedHashMap<>();
        synchronized (EMClient.STORE) {
            return new LinkedHashMap<>(EMClient.store(me));
        }
    }

    public EMConversation getConversation(String id) {
        return getAllConversations().get(id);
    }

    public EMConversation getConversation(String id, EMConversation.EMConversationType type, boolean createIfNotExists) {
        String me = client.getCurrentUser();
        if (me == null) return null;
        synchronized (EMClient.STORE) {
            Map<String, EMConversation> mine = EMClient.store(me);
            EMConversation c = mine.get(id);
            if (c == null && createIfNotExists) mine.put(id, c = new EMConversation(id, type));
            return c;
        }
    }

    /**
     * deleteMessages is ignored: the conversation and its messages leave memory either way, and
     * true comes back only if the id was there.
     */
    public boolean deleteConversation(String id, boolean deleteMessages) {
        String me = client.getCurrentUser();
        if (me == null) return false;
        synchronized (EMClient.STORE) {
            return EMClient.store(me).remove(id) != null;
        }
    }

    public int getUnreadMessageCount() {
        int n = 0;
        for (EMConversation c : getAllConversations().values()) n += c.getUnreadMsgCount();
        return n;
    }

    /** Sends as the logged-in account; without a login or a receiver the message is marked FAIL and kept nowhere. */
    public void sendMessage(EMMessage message) {
        String me = client.getCurrentUser();
        if (me == null || message.getTo() == null || message.getTo().isEmpty()) {
            message.setStatus(EMMessage.Status.FAIL);
            return;
        }
        message.setFrom(me);
        message.setMsgTime(System.currentTimeMillis());
        message.setStatus(EMMessage.Status.SUCCESS);
        boolean group = message.getChatType() != EMMessage.ChatType.Chat;
        EMConversation.EMConversationType type = group ? EMConversation.EMConversationType.GroupChat : EMConversation.EMConversationType.Chat;
        List<String> receivers = new ArrayList<>();
        synchronized (EMClient.STORE) {
            getConversation(message.getTo(), type, true).appendMessage(message);
            if (!group) {
                receivers.add(message.getTo());
            } else {
                // Group members are the other accounts that already hold a conversation under the
                // group id; an account joins by creating that conversation, e.g. through
                // getConversation(groupId, GroupChat, true), and the receivers' copies go under
                // the group id, while a chat's copy goes under the sender's name.
                for (Map.Entry<String, Map<String, EMConversation>> e : EMClient.STORE.entrySet()) {
                    if (!e.getKey().equals(me) && e.getValue().containsKey(message.getTo())) receivers.add(e.getKey());
                }
            }
            for (String r : receivers) {
                String id = group ? message.getTo() : me;
                Map<String, EMConversation> theirs = EMClient.store(r);
                EMConversation c = theirs.get(id);
                if (c == null) theirs.put(id, c = new EMConversation(id, type));
                c.appendMessage(message.received());
            }
        }
    }
}
