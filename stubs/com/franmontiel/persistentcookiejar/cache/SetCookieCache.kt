// Stand-in for PersistentCookieJar (com.franmontiel.persistentcookiejar): not served by Maven Central.
package com.franmontiel.persistentcookiejar.cache

import okhttp3.Cookie

/** In-memory cookies; a new cookie replaces the one with the same name, domain, path, secure and host-only flags. */
class SetCookieCache : Iterable<Cookie> {
    private val cookies = LinkedHashMap<String, Cookie>()

    fun addAll(add: Collection<Cookie>) = add.forEach { cookies["${it.name}|${it.domain}|${it.path}|${it.secure}|${it.hostOnly}"] = it }

    /** Removes and returns the cookies that expired before [now]. */
    fun removeExpired(now: Long): List<Cookie> =
        cookies.values.filter { it.expiresAt < now }.also { gone -> cookies.values.removeAll(gone.toSet()) }

    fun clear() = cookies.clear()

    /**
     * Iterates a copy, so removing through it never changes the cache, unlike the library's
     * iterator.
     */
    override fun iterator() = cookies.values.toList().iterator()
}
