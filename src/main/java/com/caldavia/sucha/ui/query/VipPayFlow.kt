/*
 * Runs one VIP purchase as a suspend function. It creates an order for the item's duration,
 * requests payment parameters for that order number, then hands them to Alipay or WeChat Pay.
 * Alipay finishes in place and its outcome is handled here. WeChat only launches, and its outcome
 * arrives later through PaymentResultCollector. Paying is held true while the attempt runs, and
 * each path that ends the attempt sets it false.
 */
package com.caldavia.sucha.ui.query

import android.app.Activity
import android.content.Context
import androidx.compose.runtime.MutableState
import com.caldavia.sucha.core.Session
import com.caldavia.sucha.core.net.Api
import com.caldavia.sucha.core.net.CreateVipOrderBody
import com.caldavia.sucha.core.net.PayVipOrderBody
import com.caldavia.sucha.core.net.VipItem
import com.caldavia.sucha.core.net.unwrap
import com.caldavia.sucha.core.pay.Alipay
import com.caldavia.sucha.core.wechat.WeChatPay
import com.caldavia.sucha.ui.common.toast
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlin.coroutines.cancellation.CancellationException

/**
 * 购买流程：createVipOrder 生成订单 → payVipOrder 拿支付参数 → 拉起微信 / 支付宝。
 * 支付宝同步返回 success 后刷新用户信息 → onPaid。
 * [method] 1=支付宝，其余=微信。
 */
internal suspend fun payVip(
    item: VipItem,
    method: Int,
    activity: Activity,
    context: Context,
    onPaid: () -> Unit,
    paying: MutableState<Boolean>,
) {
    // Any throw below but a cancellation, including the empty-order and empty-parameter checks,
    // is caught by onFailure, which shows the message and clears paying.
    runCatching {
        val order = Api.service.createVipOrder(CreateVipOrderBody(item.vipTime, 2))
            .unwrap()
        val sn = order?.orderSn.orEmpty()
        if (sn.isEmpty()) throw IllegalStateException("下单失败：未返回订单号")

        // The pay type is 1 for Alipay and 0 otherwise. A non-200 code aborts with the server
        // message, or with a default message when that is blank.
        val browser = Api.service.payVipOrder(PayVipOrderBody(sn, if (method == 1) 1 else 0))
        if (browser.code != 200) throw IllegalStateException(browser.msg.ifBlank { "支付下单失败" })

        if (method == 1) {
            // 支付宝：从返回数据的 data 字段取订单串，拉起支付。
            val orderStr = browser.data?.jsonObject?.get("data")?.jsonPrimitive?.content.orEmpty()
            if (orderStr.isEmpty()) throw IllegalStateException("支付参数为空，请联系客服")
            val r = Alipay.pay(activity, orderStr)
            if (r.success) {
                // 支付成功后刷新用户信息。
                runCatching {
                    val info = Api.service.getUserInfo().unwrap()
                    if (info != null) Session.userInfoJson = Api.rawJson.encodeToString(info)
                }
                toast(context, "支付成功，已升级为高级会员")
                paying.value = false
                onPaid()
            } else if (r.canceled) {
                toast(context, "已取消支付")
                paying.value = false
            } else {
                // The memo is shown, falling back to the status when the memo is blank.
                toast(context, "支付失败：${r.memo.ifBlank { r.status }}")
                paying.value = false
            }
        } else {
            // 微信：拉起支付，返回非空即为出错信息；支付结果由结果回调处理，paying 保持为 true。
            WeChatPay.pay(context, browser.data?.jsonObject)?.let {
                toast(context, it); paying.value = false
            }
        }
    }.onFailure {
        // Rethrowing lets coroutine cancellation propagate instead of being shown as a payment
        // failure.
        if (it is CancellationException) throw it
        toast(context, it.message ?: "支付失败")
        paying.value = false
    }
}
