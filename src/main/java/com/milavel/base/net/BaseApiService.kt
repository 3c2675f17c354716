/*
 * Holds only the base URL that BaseVRetrofit passes to Retrofit.
 */
package com.milavel.base.net

interface BaseApiService {
    companion object {
        const val BASE_URL = "https://www.api-host.example"
    }
}
