package com.caldavia.sucha.core.net

import com.caldavia.sucha.core.Session
import com.jakewharton.retrofit2.converter.kotlinx.serialization.asConverterFactory
import java.util.concurrent.TimeUnit
import kotlinx.serialization.json.Json
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import retrofit2.Retrofit

/** 解包：code == 200 返回 data，否则抛 [ApiException]。 */
fun <T> ApiEnvelope<T>.unwrap(): T? {
    // Blank msg gets a fallback text that includes the code.
    if (code != 200) throw ApiException(code, msg.ifBlank { "请求失败($code)" })
    // A 200 reply may still return null data.
    return data
}

/**
 * The `sucha.server` setting: when that JVM system property is set (e.g. `http://127.0.0.1:8080`),
 * `https://<host>/<path>` goes to `<sucha.server>/<host>/<path>`, so one stand-in serves every host.
 * Unset, the URL stays as written.
 */
fun backendUrl(url: String): String {
    val server = System.getProperty("sucha.server")?.trimEnd('/')
    if (server.isNullOrEmpty() || !url.startsWith("https://")) return url
    return server + "/" + url.removePrefix("https://")
}

/** 主业务接口入口：[service] 带 Session token 头，[rawJson] 为全局宽松 JSON 配置。 */
object Api {
    val rawJson = Json {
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
            .writeTimeout(30, TimeUnit.SECONDS)
            .addInterceptor { chain ->
                val token = Session.token
                val req = chain.request().newBuilder().apply {
                    if (token.isNotEmpty()) header("Authorization", token)
                }.build()
                chain.proceed(req)
            }
            .build()
    }

    val service: SuchaService by lazy {
        Retrofit.Builder()
            .baseUrl(backendUrl("https://sucha.example".trimEnd('/') + "/"))
            .client(okHttp)
            .addConverterFactory(rawJson.asConverterFactory("application/json".toMediaType()))
            .build()
            .create(SuchaService::class.java)
    }
}
