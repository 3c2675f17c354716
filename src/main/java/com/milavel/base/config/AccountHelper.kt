/*
 * Keeps the current User in memory on one companion-held instance and mirrors it through
 * SharedPreferencesHelper, next to a few standalone preference keys. init must run first: until
 * instances is set, getUser hands back a fresh empty User and updateUserCache only persists
 * without caching. getUser loads the stored User lazily and falls back to an empty one. isLogin is
 * true only when both id and token are non-empty. login retries the save. logout clears the cache,
 * polls until the stored user's id is gone, then broadcasts a logout intent and runs the caller's
 * callback.
 */
package com.milavel.base.config

import android.app.Application
import android.content.Intent
import android.os.SystemClock
import android.text.TextUtils
import android.view.View
import com.milavel.base.basic.BaseApplication
import com.milavel.base.utils.SharedPreferencesHelper
import timber.log.Timber

class AccountHelper(application: Application) {
    /**
     * 基本的资料用户信息
     */
    private var user: User? = null

    companion object {
        var instances: AccountHelper? = null

        /**
         * The first call creates the instance with no cached user. Later calls reload the stored
         * User instead, replacing whatever is held in memory.
         */
        fun init(application: Application) {
            if (instances == null)
                instances = AccountHelper(application)
            else {
                instances?.user = SharedPreferencesHelper.loadFormSource(BaseApplication.mInstance, User::class.java)
            }
        }

        fun isLogin(): Boolean {
            return !TextUtils.isEmpty(getUserId()) && !TextUtils.isEmpty(getToken())
        }

        fun getUserId(): String {
            val user = getUser()
            // A null id becomes the empty string, which is what isLogin tests against.
            return if (user.id == null) "" else user.id!!
        }

        fun getToken(): String {
            val user = getUser()
            return if (user.token == null) "" else user.token!!
        }

        fun getRegId(): String {
            return SharedPreferencesHelper.get(BaseApplication.mInstance, "regId", "")
        }

        fun setRegId(regId: String) {
            // Empty ids are skipped, so a stored regId is never overwritten with an empty value.
            if (!TextUtils.isEmpty(regId)) {
                SharedPreferencesHelper.set(BaseApplication.mInstance, "regId", regId)
            }
        }

        fun getIsPush(): Int {
            return SharedPreferencesHelper.get(BaseApplication.mInstance, "isPush", 1)
        }

        fun setIsPush(isPush: Int) {
            SharedPreferencesHelper.set(BaseApplication.mInstance, "isPush", isPush)
        }

        fun getMemberType(): Int {
            return SharedPreferencesHelper.get(BaseApplication.mInstance, "member_type", 1)
        }

        fun setMemberType(type: Int) {
            SharedPreferencesHelper.set(BaseApplication.mInstance, "member_type", type)
        }

        fun getCutType(): Int {
            return SharedPreferencesHelper.get(BaseApplication.mInstance, "cut_type", 1)
        }

        fun setCutType(type: Int) {
            SharedPreferencesHelper.set(BaseApplication.mInstance, "cut_type", type)
        }

        /**
         * Synchronized on the companion object. It reads storage only while the cached user is
         * null, then substitutes an empty User if nothing was stored, so callers never get null.
         */
        @Synchronized
        fun getUser(): User {
            if (instances == null) {
                return User()
            } else {
                if (instances?.user == null) {
                    instances?.user = SharedPreferencesHelper.loadFormSource(BaseApplication.mInstance, User::class.java)
                }
                if (instances?.user == null) {
                    instances?.user = User()
                }
            }
            return instances?.user ?: User()
        }

        fun updateUserCache(user: User?): Boolean {
            if (user == null)
                return false

            // If init has not run, this assignment does nothing and only the save below happens.
            instances?.user = user

            return SharedPreferencesHelper.save(BaseApplication.mInstance, user)
        }

        fun clearUserCache() {
            instances?.user = null
            SharedPreferencesHelper.remove(BaseApplication.mInstance, User::class.java)
        }

        fun login(user: User): Boolean {
            // Makes up to ten save attempts with a 100 ms sleep after each failure, so a total
            // failure blocks the calling thread for about one second.
            for (i in 0..9) {
                if (updateUserCache(user)) {
                    return true
                }
                SystemClock.sleep(100)
            }
            return false
        }

        fun logout(view: View, runnable: Runnable?) {
            clearUserCache()
            // Wait until the cached user is really gone before broadcasting the logout
            view.postDelayed(object : Runnable {
                override fun run() {
                    // Drops any other pending copy of this runnable before deciding whether to
                    // repost it.
                    view.removeCallbacks(this)
                    val cacheUser = SharedPreferencesHelper.load(BaseApplication.mInstance, User::class.java)
                    if (cacheUser != null && !TextUtils.isEmpty(cacheUser.id)) {
                        // The stored user still has an id, so the check runs again after another
                        // 200 ms and keeps repeating until the id is gone.
                        view.postDelayed(this, 200)
                    } else {
                        clearAndPostBroadcast(BaseApplication.mInstance)
                        // An exception from the caller's callback is logged rather than thrown out
                        // of the posted runnable.
                        try {
                            runnable?.run()
                        } catch (e: Exception) {
                            Timber.e(e.message)
                        }

                    }
                }
            }, 200)
        }

        private fun clearAndPostBroadcast(application: Application?) {
            // The parameter is shadowed here, so the broadcast always goes through
            // BaseApplication.mInstance.
            val application = BaseApplication.mInstance

            // Clears the cache once more right before listeners are told about the logout.
            clearUserCache()

            val intent = Intent("com.milavel.app.LOGOUT")
            application?.sendBroadcast(intent)
        }
    }
}
