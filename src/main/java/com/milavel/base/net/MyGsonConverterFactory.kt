/*
 * Retrofit converter factory. For ApiResponse types it parses the body into a JsonObject tree and
 * then binds it with Gson's adapter for the declared type. When binding fails, it falls back to
 * the tree's code and msg fields.
 */
package com.milavel.base.net

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParseException
import com.google.gson.reflect.TypeToken
import com.milavel.base.bean.ApiResponse
import java.lang.reflect.Type
import okhttp3.ResponseBody
import retrofit2.Converter
import retrofit2.Retrofit

/**
 * Reads ApiResponse bodies; a failed answer whose `data` does not fit the success type (e.g. "")
 * becomes an ApiException with the server's code and message instead of a parse error.
 * Other types are left to the next converter.
 */
class MyGsonConverterFactory private constructor(private val gson: Gson) : Converter.Factory() {

    companion object {
        fun create() = MyGsonConverterFactory(Gson())
    }

    override fun responseBodyConverter(type: Type, annotations: Array<out Annotation>, retrofit: Retrofit): Converter<ResponseBody, *>? {
        // null tells Retrofit to ask the next registered factory.
        if (getRawType(type) != ApiResponse::class.java) return null
        val adapter = gson.getAdapter(TypeToken.get(type))
        return Converter<ResponseBody, Any> { body ->
            val json = body.use { gson.fromJson(it.charStream(), JsonObject::class.java) }
            try {
                adapter.fromJsonTree(json)
            } catch (e: JsonParseException) {
                // A missing code counts as 200, and with 200 the parse error itself is rethrown.
                // Code 401 with data "" gives ApiException(401, msg), and a missing msg becomes
                // "".
                val code = json.get("code")?.asInt ?: 200
                if (code == 200) throw e
                throw ApiException(code, json.get("msg")?.asString ?: "")
            }
        }
    }
}
