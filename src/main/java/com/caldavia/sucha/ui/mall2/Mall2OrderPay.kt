/*
 * Requests an Alipay order string from the server for this order, hands it to Alipay.pay on the
 * hosting activity and reports the outcome by toast. Every early return and the normal end set
 * paying back to false, so the caller's busy state is cleared once a result is shown.
 */
package com.caldavia.sucha.ui.mall2

import com.caldavia.sucha.core.net.Mall2Api
import com.caldavia.sucha.core.net.Mall2OrderDetail
import com.caldavia.sucha.core.net.MallPayBody
import com.caldavia.sucha.core.net.unwrap2
import com.caldavia.sucha.core.pay.Alipay
import com.caldavia.sucha.ui.common.findActivity

import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

/**
 * 「立即支付」流程：
 *   1. orderPay(orderSn, 1) 向服务端要 orderString
 *   2. Alipay.pay(activity, orderString) → toast 成功 / 取消 / 失败
 *   3. 任一步失败 → toast 并结束；支付完成后刷新详情
 */
internal suspend fun payMall2Order(
    detail: Mall2OrderDetail, context: android.content.Context,
    vm: Mall2OrderDetailViewModel, id: Long, fallbackOrderSn: String,
    paying: androidx.compose.runtime.MutableState<Boolean>
) {
    // A blank orderSn in the loaded detail falls back to the one the screen was opened with.
    val orderSn = detail.orderSn.ifBlank { fallbackOrderSn }
    val env = runCatching { Mall2Api.service.orderPay(MallPayBody(orderSn, 1)) }.getOrNull()
    if (env == null) { com.caldavia.sucha.ui.common.toast(context, "支付请求失败"); paying.value = false; return }
    // onFailure is inline, so this return leaves payMall2Order itself rather than just the lambda.
    runCatching { env.unwrap2() }.onFailure {
        com.caldavia.sucha.ui.common.toast(context, it.message ?: "支付失败"); paying.value = false; return
    }
    val orderString = runCatching {
        // Any shape mismatch, such as data not being an object, becomes null through runCatching.
        env.data?.jsonObject?.get("data")?.jsonPrimitive?.content
    }.getOrNull()
    if (orderString.isNullOrBlank()) { com.caldavia.sucha.ui.common.toast(context, "订单已创建，支付信息获取失败"); paying.value = false; return }
    val activity = findActivity(context)
    if (activity == null) { com.caldavia.sucha.ui.common.toast(context, "支付环境异常"); paying.value = false; return }
    val r = Alipay.pay(activity, orderString)
    com.caldavia.sucha.ui.common.toast(
        context,
        when {
            r.success -> "支付成功"
            r.canceled -> "已取消支付"
            else -> "支付失败：${r.memo.ifBlank { r.status }}"
        }
    )
    paying.value = false
    // Reloads with the resolved orderSn whatever the payment outcome, including a cancel.
    vm.load(id, orderSn)
}
