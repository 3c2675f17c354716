// Stand-in for the Easemob IM SDK's com.hyphenate.chat.EMOptions (the SDK is served but loads native code that the JVM can't run).
package com.hyphenate.chat;

/** Client options; the stand-in keeps them and reads none. */
public class EMOptions {
    private boolean autoLogin = true;

    public void setAutoLogin(boolean autoLogin) {
        this.autoLogin = autoLogin;
    }

    public boolean getAutoLogin() {
        return autoLogin;
    }
}
