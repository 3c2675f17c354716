// Stand-in for the Easemob IM SDK's com.hyphenate.EMError: the error codes the stand-in client answers with.
package com.hyphenate;

/**
 * Only these five codes; the SDK's EMError defines many more.
 */
public final class EMError {
    public static final int GENERAL_ERROR = 1;
    public static final int USER_NOT_LOGIN = 201;
    public static final int USER_AUTHENTICATION_FAILED = 202;
    public static final int USER_NOT_FOUND = 204;
    public static final int INVALID_PARAM = 205;

    private EMError() {
    }
}
