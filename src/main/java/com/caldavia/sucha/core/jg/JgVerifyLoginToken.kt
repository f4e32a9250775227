/*
 * Sends the one-key-login token, together with the value from registrationId(context), as JSON to
 * Jiguang's loginTokenVerify endpoint under Basic auth. It then hands the HTTP status and body to
 * parseLoginTokenVerifyResponse. Failures come back as JgAuthException: -1 for a blank token, -2
 * for any exception during the call.
 */
package com.caldavia.sucha.core.jg

import android.content.Context
import android.util.Base64
import android.util.Log
import kotlin.text.Charsets
import kotlin.text.isBlank
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

/**
 * 用一键登录返回的 [loginToken]（连同 jgSign）调极光「一键登录校验」HTTP 接口，
 * 响应交给 `parseLoginTokenVerifyResponse` 解析。
 *
 * 凭证为空或请求异常时返回 [Result.failure]。
 */
suspend fun JgOneKeyLogin.jgVerifyLoginToken(
    loginToken: String,
    context: Context,
): Result<String> {
    // Blank covers empty and whitespace-only tokens; no request is sent for them.
    if (loginToken.isBlank()) {
        return Result.failure(
            JgOneKeyLogin.JgAuthException(-1, "一键登录失败：登录凭证为空，请重试"),
        )
    }
    val jgSign = registrationId(context)
    // Only lengths are logged, not the token or jgSign values; an empty jgSign is still sent in
    // the body.
    Log.i(
        "JGLogin",
        "loginTokenVerify 开始：loginToken 长度=${loginToken.length} jgSign=${if (jgSign.isBlank()) "<空>" else "长度${jgSign.length}"}",
    )
    val bodyJson = JSONObject().apply {
        put("loginToken", loginToken)
        put("jgSign", jgSign)
    }.toString()
    // Basic Auth 头用 `Base64.NO_WRAP`（不换行）：请求头的值里不能有 CR/LF。
    val basicEncoded = Base64.encodeToString(
        "YOUR_JG_APP_KEY:YOUR_JG_MASTER_SECRET".toByteArray(Charsets.UTF_8),
        Base64.NO_WRAP,
    )
    val request = Request.Builder()
        .url("https://api.verification.jpush.cn/v1/web/loginTokenVerify")
        .header("Authorization", "Basic $basicEncoded")
        .header("Accept", "application/json")
        .post(bodyJson.toRequestBody(JSON_MEDIA_TYPE))
        .build()
    return try {
        // execute() blocks the calling thread, and use closes the response even when parsing
        // throws.
        JgOneKeyLogin.httpClient.newCall(request).execute().use { response ->
            val code = response.code
            // A missing body becomes an empty string, so the parser always gets a non-null body
            // alongside the status code.
            val responseBody = response.body?.string().orEmpty()
            Log.i("JGLogin", "loginTokenVerify HTTP $code 响应长度=${responseBody.length}")
            JgOneKeyLogin.parseLoginTokenVerifyResponse(code, responseBody)
        }
    } catch (e: Throwable) {
        // Throwable here covers network errors and anything thrown by
        // parseLoginTokenVerifyResponse, all reported as the -2 network failure.
        Log.e("JGLogin", "loginTokenVerify 请求异常", e)
        Result.failure(
            JgOneKeyLogin.JgAuthException(-2, "一键登录校验失败：网络异常，请重试（${e.message ?: "未知错误"}）"),
        )
    }
}
