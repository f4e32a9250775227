/*
 * Lazily builds one Retrofit service for the mall backend on one shared OkHttp client and one
 * lenient Json setup. An interceptor reads Session.token on each request and sets a non-empty
 * token as the Authorization header.
 */
package com.caldavia.sucha.core.net

import com.caldavia.sucha.core.Session
import com.jakewharton.retrofit2.converter.kotlinx.serialization.asConverterFactory
import java.util.concurrent.TimeUnit
import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.json.Json
import okhttp3.Interceptor
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit

object Mall2Api {

    @OptIn(ExperimentalSerializationApi::class)
    private val json = Json {
        // Extra server fields are skipped, so models need not list every key.
        ignoreUnknownKeys = true
        isLenient = true
        // A null for a non-null field with a default falls back to that default, e.g. a null token
        // gives LoginData's default.
        coerceInputValues = true
        explicitNulls = false
        // Defaults are encoded, so LoginBody sends platForm even when callers leave it unset.
        encodeDefaults = true
    }

    // 已登录时为每个请求附带 Authorization 头
    private val okHttp: OkHttpClient by lazy {
        OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(25, TimeUnit.SECONDS)
            .writeTimeout(25, TimeUnit.SECONDS)
            .addInterceptor(Interceptor { chain ->
                val tk = Session.token
                val req = chain.request().newBuilder()
                    .apply { if (tk.isNotEmpty()) header("Authorization", tk) }
                    .build()
                chain.proceed(req)
            })
            .addInterceptor(HttpLoggingInterceptor().apply { level = HttpLoggingInterceptor.Level.NONE })
            .build()
    }

    val service: Mall2Service by lazy {
        Retrofit.Builder()
            .baseUrl(backendUrl("https://mall.example".trimEnd('/') + "/"))
            .client(okHttp)
            .addConverterFactory(json.asConverterFactory("application/json".toMediaType()))
            .build()
            .create(Mall2Service::class.java)
    }

    val rawJson: Json get() = json
}
