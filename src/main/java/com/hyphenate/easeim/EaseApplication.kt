/*
 * Hands callers the running Application that BaseApplication.onCreate stored; reading it before
 * then throws, since mInstance is lateinit.
 */
package com.hyphenate.easeim

import android.app.Application
import com.milavel.base.basic.BaseApplication

/** The IM layer's handle on the running app: the Application the app started (its AppContext). */
object EaseApplication {
    @JvmStatic
    fun getInstance(): Application = BaseApplication.mInstance
}
