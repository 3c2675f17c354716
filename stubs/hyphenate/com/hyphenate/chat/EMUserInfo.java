// Stand-in for the Easemob IM SDK's com.hyphenate.chat.EMUserInfo (the SDK is served but loads native code that the JVM can't run).
package com.hyphenate.chat;

public class EMUserInfo {
    public enum EMUserInfoType {NICKNAME, AVATAR_URL, EMAIL, PHONE, GENDER, SIGN, BIRTH, EXT}

    /**
     * Holds only id, nickname and avatar; the SDK's class has every type.
     */
    private String userId;
    private String nickname;
    private String avatarUrl;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }
}
