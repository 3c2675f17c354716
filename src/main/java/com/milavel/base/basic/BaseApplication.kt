/*
 * Stores itself in mInstance during onCreate, and PreferenceManager, ToastUtils and
 * EaseApplication read it from there; reading it earlier throws, since it is lateinit.
 */
package com.milavel.base.basic

import com.milavel.base.manager.Foreground

import android.app.Application

/**
 * The application base: keeps the process-wide instance that the base layer uses as its Context.
 */
open class BaseApplication : Application() {

    companion object {
        @JvmStatic
        lateinit var mInstance: BaseApplication
    }

    override fun onCreate() {
        super.onCreate()
        mInstance = this
        // Tracks the activities for ActivityController (e.g. "close everything but the main screen").
        Foreground.init(this)
    }
}
