/*
 * Pays a pending car order: it asks the backend for a payment order string, passes it with the
 * hosting activity to Alipay.pay, and then either opens the report for that order on success or
 * shows a toast. The busy flag is raised first and lowered once an outcome is known.
 */
package com.caldavia.sucha.ui.car

import android.content.Context
import androidx.compose.runtime.MutableState
import com.caldavia.sucha.core.net.Api
import com.caldavia.sucha.core.net.ApiException
import com.caldavia.sucha.core.net.CarPayOrderBody
import com.caldavia.sucha.core.pay.Alipay
import com.caldavia.sucha.ui.common.findActivity
import com.caldavia.sucha.ui.common.toast
import kotlin.coroutines.cancellation.CancellationException
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

internal suspend fun payAndOpenReport(
    busy: MutableState<Boolean>,
    pendingOrderSn: MutableState<String>,
    context: Context,
    onOpenReport: (String, Int) -> Unit,
    menuId: Int,
    onRequireLogin: () -> Unit,
) {
    busy.value = true
    runCatching {
        val envelope = Api.service.carPayOrder(CarPayOrderBody(pendingOrderSn.value, 1))
        // Any code but 200 throws with the server message, or with a fallback text when that
        // message is blank, and so lands in onFailure.
        if (envelope.code != 200) {
            error(envelope.msg.ifBlank { "\u652f\u4ed8\u4e0b\u5355\u5931\u8d25" })
        }
        // The order string for the payment SDK sits under "data" of the envelope's data object.
        val payInfo = envelope.data?.jsonObject?.get("data")?.jsonPrimitive?.content ?: ""
        // A missing data path yields an empty string, which also fails here.
        check(payInfo.isNotEmpty()) { "\u652f\u4ed8\u53c2\u6570\u4e3a\u7a7a" }
        payInfo
    }.onSuccess { payInfo ->
        val activity = context.findActivity()
        if (activity == null) {
            busy.value = false
            context.toast("\u652f\u4ed8\u73af\u5883\u5f02\u5e38")
            return@onSuccess
        }
        val result = Alipay.pay(activity, payInfo)
        busy.value = false
        if (result.success) {
            context.toast("\u652f\u4ed8\u6210\u529f\uff0c\u6b63\u5728\u67e5\u8be2\u2026")
            onOpenReport(pendingOrderSn.value, menuId)
        } else if (result.canceled) {
            context.toast("\u5df2\u53d6\u6d88\u652f\u4ed8")
        } else {
            context.toast(
                "\u652f\u4ed8\u5931\u8d25\uff1a" + (if (result.memo.isBlank()) result.status else result.memo)
            )
        }
    }.onFailure { e ->
        busy.value = false
        // runCatching catches coroutine cancellation too, so rethrowing it keeps cancellation
        // working, with busy already cleared.
        if (e is CancellationException) throw e
        // An ApiException with code 401 calls onRequireLogin instead of showing a toast.
        if ((e as? ApiException)?.code == 401) {
            onRequireLogin()
        } else {
            context.toast(e.message ?: "\u652f\u4ed8\u5931\u8d25")
        }
    }
}
