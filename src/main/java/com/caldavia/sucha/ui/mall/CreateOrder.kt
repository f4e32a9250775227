/*
 * Creates a mall order from MallDraft and the chosen address. Only when payType is "1" does it
 * then fetch a payment string and hand it to Alipay.pay. The order number reaches onOrderCreated
 * on every path except a missing activity or a thrown error. Failures show up as toasts, and busy
 * is reset at the end.
 */
package com.caldavia.sucha.ui.mall

import android.content.Context

import androidx.compose.runtime.MutableState

import com.caldavia.sucha.core.net.Api
import com.caldavia.sucha.core.net.MallCreateBody
import com.caldavia.sucha.core.net.MallCreateItem
import com.caldavia.sucha.core.net.MallPayBody
import com.caldavia.sucha.core.net.UserAddressItem
import com.caldavia.sucha.core.net.unwrap
import com.caldavia.sucha.core.pay.Alipay
import com.caldavia.sucha.ui.common.findActivity
import com.caldavia.sucha.ui.common.toast

import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

/** 创建商城订单；支付方式为 "1" 时拉起支付宝支付，其余失败显示原因。 */
internal suspend fun submitOrder(
    addr: UserAddressItem, context: Context,
    onOrderCreated: (String) -> Unit, payType: MutableState<String>, busy: MutableState<Boolean>
) {
    runCatching {
        // 1) 创建订单
        val create = Api.service.mallOrderCreate(
            MallCreateBody(
                MallDraft.type, addr.id, payType.value,
                MallDraft.items.map { MallCreateItem(it.goodsId, it.skuId, it.quantity) }
            )
        )
        // The order number is the content of the unwrapped data primitive; if that is null or not
        // a primitive, msg is used when code is 200. For example, null data with msg "A1" gives
        // "A1".
        val orderSn = create.unwrap()?.let { runCatching { it.jsonPrimitive.content }.getOrNull() }
            ?: create.takeIf { it.msg.isNotBlank() && it.code == 200 }?.msg
        // Throws into onFailure, which toasts this message.
        check(!orderSn.isNullOrBlank()) { "下单失败：${create.msg}" }

        // return@runCatching leaves only the lambda, so busy is still reset afterwards.
        if (payType.value != "1") { onOrderCreated(orderSn); return@runCatching }

        // 2) 获取支付信息并拉起 SDK
        val pay = Api.service.mallOrderPay(MallPayBody(orderSn, 1))
        // Any mismatch in the nested data.data shape yields null here.
        val payStr = runCatching { pay.data?.jsonObject?.get("data")?.jsonPrimitive?.content }.getOrNull()
        if (payStr.isNullOrBlank()) {
            toast(context, "订单已创建，支付信息获取失败")
            onOrderCreated(orderSn)
            return@runCatching
        }

        val activity = findActivity(context)
        if (activity == null) { toast(context, "支付环境异常"); return@runCatching }
        val res = Alipay.pay(activity, payStr)

        // 3) 按支付结果提示，并统一上报订单号
        if (res.success) { toast(context, "支付成功"); onOrderCreated(orderSn) }
        else if (res.canceled) { toast(context, "已取消支付，订单已创建"); onOrderCreated(orderSn) }
        else { toast(context, "支付失败：" + (if (res.memo.isBlank()) res.status else res.memo)); onOrderCreated(orderSn) }
    }.onFailure { toast(context, it.message ?: "下单失败") }
    // Runs after both success and failure, since runCatching does not rethrow.
    busy.value = false
}
