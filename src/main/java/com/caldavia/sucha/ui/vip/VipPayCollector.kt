/*
 * Acts as a flow collector for WeChat pay results. Each emitted result becomes a toast, and
 * vm.onPaySuccess is called only for Success.
 */
package com.caldavia.sucha.ui.vip

import android.content.Context
import com.caldavia.sucha.core.wechat.WeChatPay
import com.caldavia.sucha.ui.common.toast
import kotlinx.coroutines.flow.FlowCollector

/** 微信支付结果 → toast 提示，成功后通知 vm。 */
internal class VipPayCollector(
    private val context: Context,
    private val vm: VipViewModel
) : FlowCollector<WeChatPay.Result> {
    override suspend fun emit(value: WeChatPay.Result) {
        // Fail appends its own message to the toast text.
        when (value) {
            is WeChatPay.Result.Success -> { toast(context, "支付成功"); vm.onPaySuccess() }
            is WeChatPay.Result.Cancel  -> toast(context, "已取消支付")
            is WeChatPay.Result.Fail    -> toast(context, "支付失败：${value.message}")
        }
    }
}
