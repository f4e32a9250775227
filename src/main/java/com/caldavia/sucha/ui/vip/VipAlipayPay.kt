/*
 * Runs an Alipay payment for the given order string and reports the outcome by toast. The view
 * model is notified only on success.
 */
package com.caldavia.sucha.ui.vip

import android.app.Activity
import android.content.Context
import com.caldavia.sucha.core.pay.Alipay
import com.caldavia.sucha.ui.common.toast

/** 支付宝支付：调用 [Alipay.pay]，按结果提示；成功后通知 vm。 */
suspend fun vipAlipayPay(
    activity: Activity,
    orderInfo: String,
    context: Context,
    vm: VipViewModel
) {
    val r = Alipay.pay(activity, orderInfo)
    // Success is checked before canceled. Any other result shows memo, or status when memo is
    // blank.
    when {
        r.success -> { toast(context, "支付成功"); vm.onPaySuccess() }
        r.canceled -> toast(context, "已取消支付")
        else -> toast(context, "支付失败：${if (r.memo.isBlank()) r.status else r.memo}")
    }
}
