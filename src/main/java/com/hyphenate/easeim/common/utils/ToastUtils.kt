/*
 * Null or empty messages show nothing, and this includes a resource string that resolves to empty.
 */
package com.hyphenate.easeim.common.utils

import com.milavel.base.basic.BaseApplication
import com.milavel.base.utils.SimpleToast

/** The IM layer's short toasts, through the app's own toast. */
object ToastUtils {
    @JvmStatic
    fun showToast(message: String?) {
        if (!message.isNullOrEmpty()) SimpleToast.show(message)
    }

    @JvmStatic
    fun showToast(resId: Int) {
        // getString throws for an unknown resource id.
        showToast(BaseApplication.mInstance.getString(resId))
    }
}
