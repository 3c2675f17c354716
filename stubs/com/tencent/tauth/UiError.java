// Stand-in for the QQ SDK (com.tencent.tauth): not served by Maven Central. Used only as a parameter type.
package com.tencent.tauth;

/**
 * Has no fields here, unlike the QQ SDK's UiError, which carries errorCode, errorMessage and
 * errorDetail.
 */
public class UiError {
}
