// Stand-in for the Easemob IM SDK's com.hyphenate.EMCallBack (the SDK is served but loads native code that the JVM can't run).
package com.hyphenate;

/** The result of an IM call that returns no value. The stand-in calls it on the caller's thread. */
public interface EMCallBack {
    void onSuccess();

    void onError(int code, String error);

    default void onProgress(int progress, String status) {
    }
}
