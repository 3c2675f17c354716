// Stand-in for the Easemob IM SDK's com.hyphenate.chat.EMClient (the SDK is served but loads native code that the JVM can't run):
// an in-memory IM client and service in one. Accounts are the ones the app's back end registers (createAccount); login checks
// them; each account's conversations and messages, and its user info, are kept in memory for the life of the JVM.
package com.hyphenate.chat;

import android.content.Context;

import com.hyphenate.EMCallBack;
import com.hyphenate.EMError;

import java.util.LinkedHashMap;
import java.util.Map;

public class EMClient {
    private static final EMClient INSTANCE = new EMClient();

    /** The IM service's accounts: user name to password. */
    static final Map<String, String> ACCOUNTS = new LinkedHashMap<>();
    /** Each account's conversations, by conversation id (the peer's user name or the group id). */
    static final Map<String, Map<String, EMConversation>> STORE = new LinkedHashMap<>();

    private final EMChatManager chatManager = new EMChatManager(this);
    private final EMUserInfoManager userInfoManager = new EMUserInfoManager(this);
    private final EMPushManager pushManager = new EMPushManager();
    private boolean inited;
    private String currentUser;

    public static EMClient getInstance() {
        return INSTANCE;
    }

    /**
     * context and options are ignored; init only sets the flag that login checks.
     */
    public synchronized void init(Context context, EMOptions options) {
        inited = true;
    }

    public boolean isSdkInited() {
        return inited;
    }

    /** Registers an account with the IM service (the app's back end does this); a name registered again starts afresh. */
    public void createAccount(String username, String password) {
        // A name already registered gets the new password and loses its conversations, where the
        // SDK's createAccount fails with USER_ALREADY_EXIST.
        synchronized (ACCOUNTS) {
            ACCOUNTS.put(username, password);
        }
        synchronized (STORE) {
            STORE.remove(username);
        }
    }

    public void login(String username, String password, EMCallBack callback) {
        if (!inited) {
            callback.onError(EMError.GENERAL_ERROR, "sdk not initialized");
            return;
        }
        String known;
        synchronized (ACCOUNTS) {
            known = ACCOUNTS.get(username);
        }
        if (known == null) {
            callback.onError(EMError.USER_NOT_FOUND, "User dosn't exist");
        } else if (!known.equals(password)) {
            callback.onError(EMError.USER_AUTHENTICATION_FAILED, "username or password is wrong");
        } else {
            currentUser = username;
            callback.onSuccess();
        }
    }

    public void logout(boolean unbindToken, EMCallBack callback) {
        // unbindToken is ignored; there is no push token to unbind.
        currentUser = null;
        if (callback != null) callback.onSuccess();
    }

    public void logout(boolean unbindToken) {
        logout(unbindToken, null);
    }

    /** The logged-in user name, or null. */
    public String getCurrentUser() {
        return currentUser;
    }

    public boolean isLoggedInBefore() {
        // True only between a login and a logout in this JVM; the SDK's answer also covers a login
        // kept from an earlier run of the app.
        return currentUser != null;
    }

    public EMChatManager chatManager() {
        return chatManager;
    }

    public EMUserInfoManager userInfoManager() {
        return userInfoManager;
    }

    public EMPushManager pushManager() {
        return pushManager;
    }

    /** The conversations of an account, created empty on first use. */
    static Map<String, EMConversation> store(String user) {
        synchronized (STORE) {
            return STORE.computeIfAbsent(user, k -> new LinkedHashMap<>());
        }
    }
}
