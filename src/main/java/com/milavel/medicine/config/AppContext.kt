/*
 * Keeps the running Application in a static field, set in onCreate, so code without a Context can
 * reach it; reading instance or getInstance() before onCreate has run throws.
 */
package com.milavel.medicine.config

import android.os.Build
import com.milavel.base.basic.BaseApplication

/**
 * The app's Application.
 */
class AppContext : BaseApplication() {

    companion object {
        private lateinit var app: AppContext

        val instance: AppContext
            @JvmName("instance") get() = app

        @JvmStatic
        fun getInstance(): AppContext = app
    }

    override fun onCreate() {
        super.onCreate()
        app = this
    }

    /** True when the device runs the given API level or a newer one. */
    fun isMethodsCompat(versionCode: Int): Boolean = Build.VERSION.SDK_INT >= versionCode
}
