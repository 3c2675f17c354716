// Stand-in for the Easemob IM SDK's com.hyphenate.chat.EMMessageBody (the SDK is served but loads native code that the JVM can't run).
package com.hyphenate.chat;

public abstract class EMMessageBody {
    abstract EMMessageBody copy();
}
