/*
 * Backs every IM setting with one SharedPreferences file, with one key per property. Each write
 * uses apply, so later reads see the new value at once while the disk write happens in the
 * background. Unset strings read as null.
 */
package com.hyphenate.easeim.common.utils

import android.content.Context
import android.content.SharedPreferences
import com.milavel.base.basic.BaseApplication

/** The IM layer's saved settings: the chat account's name and password, its nickname and avatar, and auto login. */
class PreferenceManager private constructor(private val app: Context) {
    private val prefs: SharedPreferences = app.getSharedPreferences("ease_im", Context.MODE_PRIVATE)

    var currentUserName: String?
        get() = prefs.getString("current_user_name", null)
        set(value) = prefs.edit().putString("current_user_name", value).apply()

    var currentUserPwd: String?
        get() = prefs.getString("current_user_pwd", null)
        set(value) = prefs.edit().putString("current_user_pwd", value).apply()

    var currentUserNick: String?
        get() = prefs.getString("current_user_nick", null)
        set(value) = prefs.edit().putString("current_user_nick", value).apply()

    var currentUserAvatar: String?
        get() = prefs.getString("current_user_avatar", null)
        set(value) = prefs.edit().putString("current_user_avatar", value).apply()

    /**
     * Defaults to false, so a fresh install never signs in by itself.
     */
    var autoLogin: Boolean
        get() = prefs.getBoolean("auto_login", false)
        set(value) = prefs.edit().putBoolean("auto_login", value).apply()

    companion object {
        private var instance: PreferenceManager? = null

        /** The settings of the running app (a new app, as in each test, gets its own). */
        @JvmStatic
        @Synchronized
        fun getInstance(): PreferenceManager {
            // Throws if called before BaseApplication.onCreate has set mInstance.
            val app = BaseApplication.mInstance
            // Synchronized, so two threads cannot each build an instance for the same app.
            return instance?.takeIf { it.app === app } ?: PreferenceManager(app).also { instance = it }
        }
    }
}
