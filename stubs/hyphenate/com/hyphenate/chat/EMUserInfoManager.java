// Stand-in for the Easemob IM SDK's com.hyphenate.chat.EMUserInfoManager (the SDK is served but loads native code that the JVM can't run).
package com.hyphenate.chat;

import com.hyphenate.EMError;
import com.hyphenate.EMValueCallBack;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/** Each account's nickname and avatar as its owner set them; a name never set comes back with only its user id. */
public class EMUserInfoManager {
    /**
     * Shared by every client in the process and kept only in memory, whereas the SDK stores this
     * profile data on its server.
     */
    private static final Map<String, EMUserInfo> INFOS = new HashMap<>();
    private final EMClient client;

    EMUserInfoManager(EMClient client) {
        this.client = client;
    }

    public void updateOwnInfoByAttribute(EMUserInfo.EMUserInfoType type, String value, EMValueCallBack<String> callback) {
        String me = client.getCurrentUser();
        if (me == null) {
            if (callback != null) callback.onError(EMError.USER_NOT_LOGIN, "not logged in");
            return;
        }
        synchronized (INFOS) {
            EMUserInfo info = INFOS.computeIfAbsent(me, k -> {
                EMUserInfo i = new EMUserInfo();
                i.setUserId(k);
                return i;
            });
            // Only nickname and avatar are kept; other attribute types are dropped, unlike the
            // SDK, which stores each one.
            if (type == EMUserInfo.EMUserInfoType.NICKNAME) info.setNickname(value);
            else if (type == EMUserInfo.EMUserInfoType.AVATAR_URL) info.setAvatarUrl(value);
        }
        if (callback != null) callback.onSuccess(value);
    }

    /**
     * The requested types are ignored, so every kept field comes back.
     */
    public void fetchUserInfoByAttribute(String[] userIds, EMUserInfo.EMUserInfoType[] types, EMValueCallBack<Map<String, EMUserInfo>> callback) {
        fetchUserInfoByUserId(userIds, callback);
    }

    public void fetchUserInfoByUserId(String[] userIds, EMValueCallBack<Map<String, EMUserInfo>> callback) {
        Map<String, EMUserInfo> out = new LinkedHashMap<>();
        synchronized (INFOS) {
            for (String id : userIds) {
                if (id == null) continue;
                EMUserInfo known = INFOS.get(id);
                EMUserInfo copy = new EMUserInfo();
                copy.setUserId(id);
                if (known != null) {
                    copy.setNickname(known.getNickname());
                    copy.setAvatarUrl(known.getAvatarUrl());
                }
                out.put(id, copy);
            }
        }
        callback.onSuccess(out);
    }
}
