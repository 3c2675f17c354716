// Stand-in for the Easemob IM SDK's com.hyphenate.util.DensityUtil (the SDK is served but loads native code that the JVM can't run).
package com.hyphenate.util;

import android.content.Context;

public final class DensityUtil {
    private DensityUtil() {
    }

    /** dp to pixels on this context's screen, rounded. */
    public static int dip2px(Context context, float dpValue) {
        return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
