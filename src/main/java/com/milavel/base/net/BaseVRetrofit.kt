/*
 * Supplies the shared BaseApiService, built lazily on first access, whose client keeps cookies in
 * a persistent jar backed by shared preferences.
 */
package com.milavel.base.net

import com.franmontiel.persistentcookiejar.PersistentCookieJar
import com.franmontiel.persistentcookiejar.cache.SetCookieCache
import com.franmontiel.persistentcookiejar.persistence.SharedPrefsCookiePersistor
import com.milavel.base.basic.BaseApplication
import okhttp3.OkHttpClient

object BaseVRetrofit : BaseRetrofitClient(){
    //代理类
    val service: BaseApiService by lazy {
        getService(
            BaseApiService::class.java,
            BaseApiService.BASE_URL
        )
    }

    private val cookieJar: PersistentCookieJar by lazy {
        // Created when the service is first built, so BaseApplication.mInstance must be set by
        // then.
        PersistentCookieJar(
            SetCookieCache(),
            SharedPrefsCookiePersistor(BaseApplication.mInstance)
        )
    }

    override fun handleBuilder(builder: OkHttpClient.Builder) {
        //开启cookie记录
        builder.cookieJar(cookieJar)
    }


}
