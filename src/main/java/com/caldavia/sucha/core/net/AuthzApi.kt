/*
 * Lazily builds a single Retrofit AuthzService on top of a lazily built OkHttp client that
 * attaches the session token to each request. Json is public and is also the converter, so request
 * and response bodies follow its lenient rules.
 */
package com.caldavia.sucha.core.net

import com.caldavia.sucha.core.Session
import com.jakewharton.retrofit2.converter.kotlinx.serialization.asConverterFactory
import java.util.concurrent.TimeUnit
import kotlinx.serialization.json.Json
import okhttp3.Interceptor
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit

object AuthzApi {
    /**
     * Unknown keys are skipped, nulls or invalid values for defaulted non-null fields fall back to
     * the default, and defaults are still written on encode.
     */
    val json = Json {
        ignoreUnknownKeys = true
        isLenient = true
        coerceInputValues = true
        explicitNulls = false
        encodeDefaults = true
    }

    private val okHttp: OkHttpClient by lazy {
        OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(25, TimeUnit.SECONDS)
            .writeTimeout(25, TimeUnit.SECONDS)
            .addInterceptor(Interceptor { chain ->
                val t = Session.token
                // Session.token is read on every request, so a changed token takes effect without
                // rebuilding the client; it is sent as-is, and an empty token sends no
                // Authorization header.
                val req = chain.request().newBuilder().apply {
                    if (t.isNotEmpty()) header("Authorization", t)
                }.build()
                chain.proceed(req)
            })
            .addInterceptor(
                HttpLoggingInterceptor().apply {
                    level = HttpLoggingInterceptor.Level.NONE
                },
            )
            .build()
    }

    val service: AuthzService by lazy {
        // Retrofit rejects base URLs that do not end in a slash, hence trimming and re-adding
        // exactly one.
        Retrofit.Builder()
            .baseUrl(backendUrl("https://sucha.example".trimEnd('/') + "/"))
            .client(okHttp)
            .addConverterFactory(json.asConverterFactory("application/json".toMediaType()))
            .build()
            .create(AuthzService::class.java)
    }
}
