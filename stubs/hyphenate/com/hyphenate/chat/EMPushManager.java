// Stand-in for the Easemob IM SDK's com.hyphenate.chat.EMPushManager (the SDK is served but loads native code that the JVM can't run).
package com.hyphenate.chat;

import com.hyphenate.EMCallBack;
import com.hyphenate.EMError;

/** The name shown in the account's push notifications. */
public class EMPushManager {
    private String pushNickname;

    public boolean updatePushNickname(String nickname) {
        if (nickname == null || nickname.isEmpty()) return false;
        pushNickname = nickname;
        return true;
    }

    /** Sets the nickname as updatePushNickname does and reports the result to the callback. */
    public void asyncUpdatePushNickname(String nickname, EMCallBack callback) {
        if (updatePushNickname(nickname)) callback.onSuccess();
        else callback.onError(EMError.INVALID_PARAM, "nickname is empty");
    }

    public String getPushNickname() {
        return pushNickname;
    }
}
