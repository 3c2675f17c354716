/*
 * Exposes one shared ApiService whose OkHttp client keeps cookies in memory and persists them to
 * shared preferences.
 */
package com.milavel.medicine.net

import com.franmontiel.persistentcookiejar.PersistentCookieJar
import com.franmontiel.persistentcookiejar.cache.SetCookieCache
import com.franmontiel.persistentcookiejar.persistence.SharedPrefsCookiePersistor
import com.milavel.base.net.BaseRetrofitClient
import com.milavel.medicine.config.AppContext
import okhttp3.OkHttpClient

/**
 * 网络请求客户端
 */
object VRetrofit : BaseRetrofitClient() {
    /**
     * The jar is built lazily, so AppContext.instance is only read on first use.
     */
    private val cookieJar: PersistentCookieJar by lazy {
        PersistentCookieJar(
            SetCookieCache(),
            SharedPrefsCookiePersistor(AppContext.instance)
        )
    }

    val service: ApiService by lazy { getService(ApiService::class.java, "https://www.medicine.example") }

    /**
     * Base-client hook that attaches the shared cookie jar to the OkHttp builder.
     */
    override fun handleBuilder(builder: OkHttpClient.Builder) {
        builder.cookieJar(cookieJar)
    }
}
