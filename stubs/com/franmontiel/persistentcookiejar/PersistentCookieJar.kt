// Stand-in for PersistentCookieJar (com.franmontiel.persistentcookiejar): not served by Maven Central.
package com.franmontiel.persistentcookiejar

import com.franmontiel.persistentcookiejar.cache.SetCookieCache
import com.franmontiel.persistentcookiejar.persistence.SharedPrefsCookiePersistor
import okhttp3.Cookie
import okhttp3.CookieJar
import okhttp3.HttpUrl

/** Cookies live in [cache]; those with an expiry are also saved by [persistor] and reloaded at start. Expired ones are dropped. */
class PersistentCookieJar(private val cache: SetCookieCache, private val persistor: SharedPrefsCookiePersistor) : CookieJar {
    init { cache.addAll(persistor.loadAll()) }

    @Synchronized override fun saveFromResponse(url: HttpUrl, cookies: List<Cookie>) {
        cache.addAll(cookies)
        persistor.saveAll(cookies.filter { it.persistent })
    }

    @Synchronized override fun loadForRequest(url: HttpUrl): List<Cookie> {
        persistor.removeAll(cache.removeExpired(System.currentTimeMillis()))
        return cache.filter { it.matches(url) }
    }

    @Synchronized fun clear() { cache.clear(); persistor.clear() }
}
