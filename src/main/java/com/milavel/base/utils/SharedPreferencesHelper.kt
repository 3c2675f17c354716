/*
 * Keeps preferences in two places: whole objects as Gson JSON under the key "data" in a private
 * file named after the object's class, and single values under their own keys in the one common
 * file. Object writes commit at once and return whether they succeeded, while value writes apply
 * in the background.
 */
package com.milavel.base.utils

import android.content.Context
import com.google.gson.Gson

/**
 * Preferences: plain values by key in one shared file, and whole objects (such as the cached User)
 * as JSON in a file named after their class.
 */
object SharedPreferencesHelper {
    private const val FILE = "shared_preferences"
    private val gson = Gson()

    /**
     * The !! throws a NullPointerException for a null context, so every public method here needs a
     * context.
     */
    private fun prefs(context: Context?, name: String = FILE) =
        context!!.getSharedPreferences(name, Context.MODE_PRIVATE)

    /**
     * The object's runtime class picks the file, so load and remove must be given that same class
     * to find it.
     */
    fun save(context: Context?, obj: Any): Boolean =
        prefs(context, obj.javaClass.name).edit().putString("data", gson.toJson(obj)).commit()

    fun <T> load(context: Context?, clazz: Class<T>): T? = loadFormSource(context, clazz)

    /**
     * Null when nothing was saved for the class.
     */
    fun <T> loadFormSource(context: Context?, clazz: Class<T>): T? =
        prefs(context, clazz.name).getString("data", null)?.let { gson.fromJson(it, clazz) }

    fun remove(context: Context?, clazz: Class<*>) {
        prefs(context, clazz.name).edit().clear().commit()
    }

    @Suppress("UNCHECKED_CAST")
    operator fun <T> get(context: Context?, key: String, default: T): T {
        val sp = prefs(context)
        return when (default) {
            is Int -> sp.getInt(key, default)
            is Long -> sp.getLong(key, default)
            is Boolean -> sp.getBoolean(key, default)
            is Float -> sp.getFloat(key, default)
            else -> sp.getString(key, default as String?)
        } as T
    }

    /**
     * Null removes the key. Types not listed are stored as their toString text, so 1.5 as a Double
     * reads back only through a String default, as "1.5".
     */
    operator fun set(context: Context?, key: String, value: Any?) {
        val editor = prefs(context).edit()
        when (value) {
            is Int -> editor.putInt(key, value)
            is Long -> editor.putLong(key, value)
            is Boolean -> editor.putBoolean(key, value)
            is Float -> editor.putFloat(key, value)
            null -> editor.remove(key)
            else -> editor.putString(key, value.toString())
        }
        editor.apply()
    }

    /**
     * "" until a share id has been stored.
     */
    fun getShareId(context: Context?): String = get(context, "shareId", "")

    fun getShareUId(context: Context?): String = get(context, "shareUId", "")
}
