/*
 * Exposes one lazily built Map2Service backed by a shared OkHttp client, with rawJson converting
 * request and response bodies. Session.token is read again for every request, so a token set after
 * the client is built is still sent. An empty token sends no Authorization header.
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

/**
 * 地图 2 组（围栏 / 轨迹回放 / 指南针）的 Retrofit 单例。
 * - 登录 token 非空时作为 `Authorization` 请求头原样携带
 */
object Map2Api {

    /** 不输出 null 字段，忽略未知字段，坏值回落默认值 */
    val rawJson: Json = Json {
        ignoreUnknownKeys = true
        isLenient = true
        coerceInputValues = true
        explicitNulls = false
        // Properties equal to their defaults are still written, so encoded bodies include every
        // non-null field.
        encodeDefaults = true
    }

    private val okHttp: OkHttpClient by lazy {
        OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(25, TimeUnit.SECONDS)
            .writeTimeout(25, TimeUnit.SECONDS)
            .addInterceptor(Interceptor { chain ->
                val t = Session.token
                val req = chain.request().newBuilder()
                // header() replaces any Authorization value already on the request rather than
                // adding a second one.
                if (t.isNotEmpty()) req.header("Authorization", t)
                chain.proceed(req.build())
            })
            .addInterceptor(HttpLoggingInterceptor().apply {
                // Level NONE keeps the logger in the chain but makes it print nothing.
                level = HttpLoggingInterceptor.Level.NONE
            })
            .build()
    }

    val service: Map2Service by lazy {
        // Trimming and then appending "/" leaves exactly one trailing slash, which Retrofit needs
        // on a base URL. The result then goes through backendUrl.
        val base = backendUrl("https://service.example".trimEnd('/') + "/")
        Retrofit.Builder()
            .baseUrl(base)
            .client(okHttp)
            .addConverterFactory(rawJson.asConverterFactory("application/json".toMediaType()))
            .build()
            .create(Map2Service::class.java)
    }
}
