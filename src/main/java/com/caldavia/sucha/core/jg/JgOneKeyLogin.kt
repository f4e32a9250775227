package com.caldavia.sucha.core.jg

import android.content.Context
import android.net.ConnectivityManager
import android.telephony.TelephonyManager
import cn.jiguang.verifysdk.api.JVerificationInterface
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import org.json.JSONObject

/**
 * 极光一键登录（本机号码认证）：环境预检 → init → checkVerifyEnable → preLogin → loginAuth →
 * loginTokenVerify。各步的 SDK 回调适配在本目录的其它文件里。
 */
object JgOneKeyLogin {

    class JgAuthException(val code: Int, message: String) : Exception(message)

    internal val JSON_MEDIA_TYPE = "application/json; charset=utf-8".toMediaType()

    val httpClient: OkHttpClient by lazy {
        OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(10, TimeUnit.SECONDS)
            .build()
    }

    /** 环境预检：一键登录要联网且有可用 SIM 卡；不通过时返回可读提示，通过返回 null。 */
    @Suppress("DEPRECATION")
    fun checkEnvironment(context: Context): String? {
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
        if (cm?.activeNetworkInfo?.isConnected != true) return "网络不可用，请检查网络后重试或使用验证码登录"
        val tm = context.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager
        if (tm?.simState != TelephonyManager.SIM_STATE_READY) return "未检测到可用的 SIM 卡，请使用验证码登录"
        return null
    }

    suspend fun init(context: Context): Result<Unit> = initResult(context.applicationContext)

    fun checkVerifyEnable(context: Context): Boolean =
        runCatching { JVerificationInterface.checkVerifyEnable(context.applicationContext) }.getOrDefault(false)

    fun verifyEnableHint(context: Context): String =
        checkEnvironment(context) ?: "当前网络环境不支持本机号码一键登录，请开启移动数据或使用验证码登录"

    suspend fun preLogin(context: Context): Result<Unit> =
        jgPreLoginWithTimeout(context.applicationContext)
            ?: Result.failure(JgAuthException(-3, "预取号超时"))

    /** 应用自定义授权页后拉起授权页，成功返回 loginToken。 */
    suspend fun loginAuth(context: Context): Result<String> {
        JgAuthUi.apply(context)
        return loginAuthWithTimeout(context.applicationContext)
    }

    /** loginToken 交极光校验，成功返回 cryptograph（加密手机号）。 */
    suspend fun verifyLoginToken(context: Context, loginToken: String): Result<String> =
        withContext(Dispatchers.IO) { jgVerifyLoginToken(loginToken, context) }

    /** 极光推送的 registrationId，作 jgSign；本构建不带 JCore，故为空。 */
    fun registrationId(context: Context): String = ""

    fun initErrorMessage(code: Int): String = when (code) {
        8004 -> "一键登录初始化异常，请稍后重试或使用验证码登录"
        else -> "一键登录初始化失败（$code），请稍后重试或使用验证码登录"
    }

    fun authErrorMessage(code: Int, content: String?, operator: String?): String = when (code) {
        6002 -> "一键登录已取消或超时，请重试"
        else -> "一键登录失败（$code${content?.let { "：$it" }.orEmpty()}），请使用验证码登录"
    }

    /** loginTokenVerify 的响应：code 8000 且带 phone（加密手机号）才算成功。 */
    fun parseLoginTokenVerifyResponse(httpCode: Int, body: String): Result<String> {
        if (httpCode !in 200..299) {
            return Result.failure(JgAuthException(httpCode, "一键登录校验失败（HTTP $httpCode），请重试"))
        }
        val json = runCatching { JSONObject(body) }.getOrNull()
            ?: return Result.failure(JgAuthException(-2, "一键登录校验失败：响应无法解析"))
        val code = json.optInt("code", -1)
        val phone = json.optString("phone")
        if (code != 8000 || phone.isBlank()) {
            return Result.failure(JgAuthException(code, "一键登录校验失败（$code），请重试"))
        }
        return Result.success(phone)
    }
}
