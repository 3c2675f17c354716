// Stand-in for the Alipay client SDK (com.alipay.sdk.app.PayTask): not served by Maven Central. No billing happens here:
// every payment answers "6001" (cancelled by the user) unless a test has set another answer with setTestResultStatus.
package com.alipay.sdk.app;

import android.app.Activity;
import java.util.HashMap;
import java.util.Map;

/** Takes an order string and answers with the SDK's result map (resultStatus, result, memo). */
public class PayTask {
    private static volatile String testResultStatus = "6001";

    public PayTask(Activity activity) {
    }

    /** Only a test's own call sets this; "9000" means paid, anything else unpaid. */
    public static void setTestResultStatus(String status) {
        testResultStatus = status == null ? "6001" : status;
    }

    /**
     * Ignores orderInfo and isShowPayLoading and shows no screen, while the Alipay SDK reads the
     * order string and opens its payment page.
     */
    public Map<String, String> payV2(String orderInfo, boolean isShowPayLoading) {
        Map<String, String> result = new HashMap<>();
        String status = testResultStatus;
        result.put("resultStatus", status);
        result.put("result", "");
        result.put("memo", "9000".equals(status) ? "" : "用户中途取消");
        return result;
    }
}
