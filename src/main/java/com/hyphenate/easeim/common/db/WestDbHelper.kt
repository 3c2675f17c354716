/*
 * Keeps one SharedPreferences file per chat user, named after that user. initDb opens it, saveUser
 * and getUser write and read its nick_ and avatar_ keys, and closeDb drops it. Before initDb gets
 * a non-empty name, or after closeDb, saves are ignored and reads return null.
 */
package com.hyphenate.easeim.common.db

import android.content.Context
import android.content.SharedPreferences
import com.hyphenate.easeui.domain.EaseUser

/** The local store of one chat account: the names and avatars it has seen of the users it talks to. */
class WestDbHelper private constructor(private val context: Context) {
    private var prefs: SharedPreferences? = null

    /** The chat user whose store is open, or null. */
    var currentUser: String? = null
        private set

    fun initDb(user: String?) {
        // A null or empty name leaves the store that is already open, if any, as it was.
        if (user.isNullOrEmpty()) return
        currentUser = user
        prefs = context.getSharedPreferences("west_db_$user", Context.MODE_PRIVATE)
    }

    fun closeDb() {
        currentUser = null
        prefs = null
    }

    fun saveUser(user: EaseUser) {
        prefs?.edit()?.putString("nick_" + user.username, user.nickname)?.putString("avatar_" + user.username, user.avatar)?.apply()
    }

    /** The saved user, or null when this store has not seen it (or none is open). */
    fun getUser(username: String): EaseUser? {
        val p = prefs ?: return null
        val nick = p.getString("nick_$username", null) ?: return null
        return EaseUser(username).apply {
            nickname = nick
            avatar = p.getString("avatar_$username", null)
        }
    }

    companion object {
        private var instance: WestDbHelper? = null

        @JvmStatic
        @Synchronized
        fun getInstance(context: Context): WestDbHelper {
            val app = context.applicationContext
            // The cached instance is reused only while it holds the same application context;
            // otherwise a new one starts with no store open.
            return instance?.takeIf { it.context === app } ?: WestDbHelper(app).also { instance = it }
        }
    }
}
