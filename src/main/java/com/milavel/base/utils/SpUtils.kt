/*
 * Keeps key-value data in a private SharedPreferences file named "history" behind a singleton,
 * with typed save and get helpers and a newest-first history list for each key. getInstance opens
 * the file from BaseApplication.mInstance on its first call. It must run before any instance
 * method, because each of them dereferences sp with !!. A history list is stored as one string
 * whose entries are joined by "||||", and it is split on that separator when read back.
 */
package com.milavel.base.utils

import android.content.Context
import android.content.SharedPreferences

import com.milavel.base.basic.BaseApplication

class SpUtils private constructor() {
    companion object {
        private val instance = SpUtils()
        private var sp: SharedPreferences? = null
        @JvmStatic
        fun getInstance(): SpUtils {
            // The block runs only while sp is null, so the file is opened once;
            // BaseApplication.mInstance must already be set.
            sp ?: also {
                sp = BaseApplication.mInstance!!.getSharedPreferences("history", Context.MODE_PRIVATE)
            }
            return instance
        }
    }

    fun save(key: String?, value: Any?) {
        // A null value, or a value of any other type, matches no branch and is not stored; set
        // elements are cast to String without checking.
        when (value) {
            is String -> sp!!.edit().putString(key, value).apply()
            is Boolean -> sp!!.edit().putBoolean(key, value).apply()
            is Int -> sp!!.edit().putInt(key, value).apply()
            is Set<*> -> sp!!.edit().putStringSet(key, value as Set<String>?).apply()
        }
    }

    fun getString(key: String?, defValue: String?): String? {
        return sp!!.getString(key, defValue)
    }

    fun getBoolean(key: String?, defValue: Boolean): Boolean {
        return sp!!.getBoolean(key, defValue)
    }

    fun getInt(key: String?, defValue: Int): Int {
        return sp!!.getInt(key, defValue)
    }

    fun getSet(key: String?, defValue: MutableSet<String>?): MutableSet<String>? {
        return sp!!.getStringSet(key, defValue)
    }

    fun remove(key: String?) {
        sp!!.edit().remove(key).apply()
    }

    fun clear() {
        sp!!.edit().clear().apply()
    }

    /**
     * 保存查询历史记录
     */
    fun addHistory(typeStr: String, info: String) {
        val list = getHistory(typeStr)
        // A duplicate entry keeps its current position rather than moving to the front.
        if (!list.contains(info)) {
            list.add(0, info)
        }
        // Each call adds at most one entry, so removing index 10 trims the list back to ten by
        // dropping the oldest.
        if (list.size > 10) {
            list.removeAt(10)
        }

        // Example: the list [b, a] is saved as "b||||a"; a single entry is saved without any
        // separator.
        var historys = ""
        for (msg in list) {
            if (historys.isEmpty()) {
                historys = msg
            } else {
                historys += "||||" + msg
            }
        }
        save(typeStr, historys)
    }

    /**
     * 获取查询历史记录
     */
    fun getHistory(typeStr: String): ArrayList<String> {
        var list = ArrayList<String>()
        val history = getString(typeStr, "")
        // A missing or empty value gives an empty list; a value without the separator becomes a
        // one-entry list.
        if (history != null && history.isNotEmpty()) {
            if (history.contains("||||")) {
                val arr = history.split("||||")
                list = arr as ArrayList<String>
            } else {
                list.add(history)
            }
        }
        return list
    }


}
