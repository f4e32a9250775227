/*
 * Launches a WeChat payment from a JSON object of prepay parameters and passes the client's later
 * result to collectors of events. pay checks the required fields, gets the one cached SDK handle
 * from obtainApi, confirms the client is installed and then sends a PayReq. It returns null only
 * when the request was sent, and a message in every other case. The payment outcome arrives later,
 * only when onResp is called with the client's error code. onResp maps that code to Success,
 * Cancel or Fail.
 */
package com.caldavia.sucha.core.wechat

import android.content.Context
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive

/**
 * 微信原生支付：调起微信客户端完成支付，支付结果经 [events] 推送。
 *
 * 参数里带 appid 时使用之，未带再兜默认值。
 */
object WeChatPay {
    private const val APP_ID = "YOUR_WECHAT_APP_ID"

    /**
     * With no replay, a result emitted while nobody collects is dropped. The buffer of 8 lets
     * tryEmit succeed without suspending when collectors lag.
     */
    private val _events = MutableSharedFlow<Result>(replay = 0, extraBufferCapacity = 8)
    val events: SharedFlow<Result> = _events

    sealed interface Result {
        data object Success : Result
        data object Cancel : Result
        data class Fail(val message: String) : Result
    }

    /**
     * Volatile so a handle stored on one thread is seen by others. A failed creation leaves it
     * null, so the next call tries again.
     */
    @Volatile private var wxApi: IWXAPI? = null

    private fun obtainApi(context: Context): IWXAPI? {
        wxApi?.let { return it }
        return try {
            val api = WXAPIFactory.createWXAPI(context.applicationContext, APP_ID, false)
            // A registration error is swallowed, so the handle is still cached and used.
            try { api.registerApp(APP_ID) } catch (e: Throwable) { }
            wxApi = api
            api
        } catch (e: Throwable) { null }
    }

    /**
     * 解析微信 prepay 参数 JSON，调起微信客户端：
     *  - 参数不全（partnerid/prepayid/sign 缺失）→ 返回提示，不调起微信（避免拉起后必败）；
     *  - 微信未安装 → 返回提示；
     *  - 成功调起 → 返回 null，支付结果稍后经 [onResp] 推入 [events]。
     *
     * 返回 null 表示已调起；返回字符串表示失败原因。
     */
    fun pay(context: Context, data: JsonObject?): String? {
        if (data == null) return "支付参数为空"
        // A missing, non-primitive or blank appid falls back to APP_ID. Other missing fields
        // become empty strings.
        val appId = data.str("appid").ifBlank { APP_ID }
        val partnerId = data.str("partnerid")
        val prepayId = data.str("prepayid")
        val nonceStr = data.str("noncestr")
        val timeStamp = data.str("timestamp")
        val packageValue = data.str("package").ifBlank { "Sign=WXPay" }
        val sign = data.str("sign")

        // Empty noncestr or timestamp values are not checked here and are still sent.
        if (partnerId.isBlank() || prepayId.isBlank() || sign.isBlank()) {
            return "支付参数不完整，请稍后重试"
        }
        val api = obtainApi(context) ?: return "微信初始化失败"
        // An exception from the install check counts as not installed.
        val installed = runCatching { api.isWXAppInstalled }.getOrDefault(false)
        if (!installed) return "未安装微信，请选择支付宝支付"

        val sent = runCatching {
            val req = PayReq().apply {
                this.appId = appId
                this.partnerId = partnerId
                this.prepayId = prepayId
                this.nonceStr = nonceStr
                this.timeStamp = timeStamp
                this.packageValue = packageValue
                this.sign = sign
            }
            api.sendReq(req)
        }.getOrDefault(false)
        // sendReq returning false and sendReq throwing both give the same message.
        return if (sent) null else "调起微信支付失败，请重试"
    }

    /** 把微信回调结果（0 成功，-2 取消，其余失败）推入 [events]。 */
    fun onResp(errCode: Int) {
        when (errCode) {
            0 -> _events.tryEmit(Result.Success)
            -2 -> _events.tryEmit(Result.Cancel)
            else -> _events.tryEmit(Result.Fail("微信支付失败（$errCode）"))
        }
    }

    /**
     * Nested objects or arrays count as absent. Values are trimmed, so "  " reads as blank.
     */
    private fun JsonObject.str(key: String): String =
        (this[key] as? JsonPrimitive)?.content?.trim() ?: ""
}
