package com.caldavia.sucha.core.wechat

import android.content.Context
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.withContext
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONObject

/**
 * 微信登录：[init] 注册 App，[sendAuth] 调起微信授权，授权码经 WXEntryActivity 推入 [events]，
 * [exchangeCode] 用授权码换取 access token 与 OpenID。
 */
object WeChatAuth {
    private const val APP_ID = "YOUR_WECHAT_APP_ID"
    private const val APP_SECRET = "YOUR_WECHAT_APP_SECRET"

    /** Like WeChatPay.events: no replay, so a result nobody waits for is dropped. */
    private val _events = MutableSharedFlow<WxAuthEvent>(replay = 0, extraBufferCapacity = 8)
    val events: SharedFlow<WxAuthEvent> = _events

    @Volatile private var wxApi: IWXAPI? = null

    private val httpClient by lazy { OkHttpClient() }

    /** 用户同意隐私协议后调用一次。 */
    fun init(context: Context) {
        val api = WXAPIFactory.createWXAPI(context.applicationContext, APP_ID, false)
        api.registerApp(APP_ID)
        wxApi = api
    }

    /** 未 init 或检测异常都视为未安装。 */
    fun isInstalled(): Boolean = runCatching { wxApi?.isWXAppInstalled == true }.getOrDefault(false)

    /** 调起微信授权页；false 表示未能调起。 */
    fun sendAuth(): Boolean {
        val api = wxApi ?: return false
        val req = SendAuth.Req().apply {
            scope = "snsapi_userinfo"
            state = "sucha_login_${System.currentTimeMillis()}"
        }
        return runCatching { api.sendReq(req) }.getOrDefault(false)
    }

    fun onAuthCode(code: String) {
        _events.tryEmit(WxAuthEvent.Code(code))
    }

    fun onAuthError(message: String) {
        _events.tryEmit(WxAuthEvent.Error(message))
    }

    /** 授权码换 access token 与 OpenID（微信 sns/oauth2/access_token）。 */
    suspend fun exchangeCode(code: String): Result<WxCodeToken> = withContext(Dispatchers.IO) {
        runCatching {
            val url = "https://api.weixin.qq.com/sns/oauth2/access_token".toHttpUrl().newBuilder()
                .addQueryParameter("appid", APP_ID)
                .addQueryParameter("secret", APP_SECRET)
                .addQueryParameter("code", code)
                .addQueryParameter("grant_type", "authorization_code")
                .build()
            val body = httpClient.newCall(Request.Builder().url(url).build()).execute().use { it.body?.string().orEmpty() }
            val json = JSONObject(body)
            val accessToken = json.optString("access_token")
            val openId = json.optString("openid")
            check(accessToken.isNotEmpty() && openId.isNotEmpty()) {
                "微信授权失败：${json.optString("errmsg").ifEmpty { "未获取到 access token" }}"
            }
            WxCodeToken(accessToken, openId)
        }
    }
}
