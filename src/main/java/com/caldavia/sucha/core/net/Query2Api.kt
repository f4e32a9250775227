package com.caldavia.sucha.core.net

import com.caldavia.sucha.core.Session
import com.jakewharton.retrofit2.converter.kotlinx.serialization.asConverterFactory
import java.util.concurrent.TimeUnit
import kotlinx.serialization.json.Json
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit

/**
 * Retrofit 入口：带 Session token 头与 JSON 转换。
 */
object Query2Api {
    val json = Json {
        // Unknown keys are skipped, and with coerceInputValues a JSON null for a non-null String
        // falls back to its default.
        ignoreUnknownKeys = true
        isLenient = true
        coerceInputValues = true
        explicitNulls = false
        // Needed so default-valued fields like platForm appear in request bodies.
        encodeDefaults = true
    }

    private val client: OkHttpClient by lazy {
        OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(25, TimeUnit.SECONDS)
            .writeTimeout(25, TimeUnit.SECONDS)
            .addInterceptor { chain ->
                val token = Session.token
                // Session.token is read per request, so a changed token applies without rebuilding
                // the client.
                val req = chain.request().newBuilder().apply {
                    if (token.isNotEmpty()) header("Authorization", token)  // token 原样放入，不带 Bearer
                }.build()
                chain.proceed(req)
            }
            .addInterceptor(HttpLoggingInterceptor().apply { level = HttpLoggingInterceptor.Level.NONE })
            .build()
    }

    /** baseUrl 去掉末尾 '/' 后补 '/' 以幂等处理。 */
    val service: Query2Service by lazy {
        // Retrofit rejects a base URL without a trailing slash.
        val base = "https://api.example".trimEnd('/') + "/"
        Retrofit.Builder()
            .baseUrl(base)
            .client(client)
            .addConverterFactory(json.asConverterFactory("application/json".toMediaType()))
            .build()
            .create(Query2Service::class.java)
    }
}
