// Stand-in for the Easemob IM SDK's com.hyphenate.chat.EMPushManager (the SDK is served but loads native code that the JVM can't run).
package com.hyphenate.chat;

/** The name shown in the account's push notifications. */
public class EMPushManager {
    private String pushNickname;

    public boolean updatePushNickname(String nickname) {
        if (nickname == null || nickname.isEmpty()) return false;
        pushNickname = nickname;
        return true;
    }

    public String getPushNickname() {
        return pushNickname;
    }
}
