// Stand-in for the Easemob IM SDK's com.hyphenate.EMValueCallBack (the SDK is served but loads native code that the JVM can't run).
package com.hyphenate;

/** The result of an IM call that returns a value. The stand-in calls it on the caller's thread. */
public interface EMValueCallBack<T> {
    void onSuccess(T value);

    void onError(int error, String errorMsg);
}
