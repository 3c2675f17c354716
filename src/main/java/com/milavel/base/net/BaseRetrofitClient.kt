/*
 * Each getService call builds a fresh OkHttp client and Retrofit instance. The client logs at
 * BASIC level, runs DefaultDynamicInterceptor and waits up to 240 seconds to connect. The subclass
 * then adjusts the builder.
 */
package com.milavel.base.net

import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

abstract class BaseRetrofitClient {

    companion object {
        const val TIME_OUT = 240
    }
    private fun getClient(): OkHttpClient {
        val builder = OkHttpClient.Builder()
        val httpInterceptor = HttpLoggingInterceptor()
        httpInterceptor.level = HttpLoggingInterceptor.Level.BASIC
        builder.addInterceptor(httpInterceptor)
        builder.addInterceptor(DefaultDynamicInterceptor())
            .connectTimeout(TIME_OUT.toLong(), TimeUnit.SECONDS)
        // Runs after the defaults, so a subclass can add to or override them.
        handleBuilder(builder)
        return builder.build()
    }
    fun <T> getService(clazz: Class<T>, url: String): T {
        return Retrofit.Builder()
            .baseUrl(url)
            .addConverterFactory(MyGsonConverterFactory.create())
            .addConverterFactory(GsonConverterFactory.create())
            .client(getClient())
            .build()
            .create(clazz)
    }
    protected abstract fun handleBuilder(builder: OkHttpClient.Builder)
}
