/*
 * Exposes one lazily built Retrofit service whose OkHttp client sends the current Session token as
 * the Authorization header. The token is read inside the interceptor on each request, so a token
 * set after the client is built still applies. fetchUserInfo calls the service, unwraps the
 * envelope and copies the user into Session.userInfoJson.
 */
package com.caldavia.sucha.core.net

import com.caldavia.sucha.core.Session
import com.jakewharton.retrofit2.converter.kotlinx.serialization.asConverterFactory
import java.util.concurrent.TimeUnit
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.put
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import retrofit2.Retrofit

object User2Api {

    /**
     * Lenient decoding: unknown keys are ignored, and a bad value for a field with a default falls
     * back to that default.
     */
    val json: Json = Json {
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
                // 有 token 时附加 Authorization 头
                val token = Session.token
                val req = chain.request().newBuilder().apply {
                    // An empty token sends no header; header() replaces any Authorization already
                    // present.
                    if (token.isNotEmpty()) header("Authorization", token)
                }.build()
                chain.proceed(req)
            }
            .build()
    }

    val service: User2Service by lazy {
        Retrofit.Builder()
            // trimEnd('/') + 补 '/'：保证 baseUrl 以单个斜杠结尾
            .baseUrl(backendUrl("https://api.example".trimEnd('/') + "/"))
            .client(okHttp)
            .addConverterFactory(json.asConverterFactory("application/json".toMediaType()))
            .build()
            .create(User2Service::class.java)
    }

    /** 获取用户信息，并在本地缓存一份 */
    suspend fun fetchUserInfo(): User2UserInfo? {
        // A non-200 code throws User2ApiException out of this method, because only the caching
        // step below is wrapped.
        val user = service.getUserInfo().unwrap2()
        if (user != null) {
            // 本地缓存一份用户信息 JSON
            runCatching {
                val obj = kotlinx.serialization.json.buildJsonObject {
                    put("userId", user.userId)
                    put("userName", user.userName)
                    put("nickName", user.nickName)
                    put("phoneNumber", user.phoneNumber)
                    put("avatar", user.avatar)
                    put("sex", user.sexInt)
                    put("isVip", user.isVipInt)
                    put("endTimeD", user.endTimeD)
                    // A non-numeric count is stored as 0, so "3" becomes 3 and "" becomes 0.
                    put("unreadMessages", user.unreadMessages.toIntOrNull() ?: 0)
                    put("userTypes", user.userTypes)
                    put("fromPlat", user.fromPlat)
                    put("bio", user.bio.toIntOrNull() ?: 0)
                    put("email", user.email)
                }
                // Each successful fetch overwrites the previously cached JSON.
                Session.userInfoJson = obj.toString()
            }
        }
        return user
    }

}
