/*
 * OkHttp interceptor that rebuilds each request with account headers and, when a server override
 * is set, with a new scheme, host and port; the rebuilt request then continues down the chain.
 */
package com.milavel.base.net

import com.milavel.base.bean.ACCESS_TOKEN
import com.milavel.base.bean.UID
import com.milavel.base.config.AccountHelper
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.Interceptor
import okhttp3.Response

/**
 * Adds the signed-in account's token and user id to every request (empty when logged out), and,
 * when the system property `medicine.server` is set (e.g. http://127.0.0.1:8080), sends every
 * request, absolute annotation URLs included, to that server instead of the hosts the code names.
 */
class DefaultDynamicInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        // header() replaces any value of that name already on the request.
        val builder = request.newBuilder()
            .header(ACCESS_TOKEN, AccountHelper.getToken())
            .header(UID, AccountHelper.getUserId())
        // An unparseable property yields null and leaves the URL alone; only the scheme, host and
        // port change, while the path and query stay.
        System.getProperty("medicine.server")?.toHttpUrlOrNull()?.let { server ->
            builder.url(request.url.newBuilder().scheme(server.scheme).host(server.host).port(server.port).build())
        }
        return chain.proceed(builder.build())
    }
}
