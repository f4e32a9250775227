/*
 * Turns each WeChat Pay result emitted into this collector into UI feedback. Success refreshes the
 * cached user info, shows a toast, clears the shared paying flag and calls onPaid. Cancel or fail
 * clears the flag and shows a toast. The WeChat branch of payVip leaves paying true for this
 * collector to clear.
 */
package com.caldavia.sucha.ui.query

import android.content.Context
import androidx.compose.runtime.MutableState
import com.caldavia.sucha.core.Session
import com.caldavia.sucha.core.net.Api
import com.caldavia.sucha.core.net.unwrap
import com.caldavia.sucha.core.wechat.WeChatPay
import com.caldavia.sucha.ui.common.toast
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.serialization.encodeToString

/**
 * 处理微信支付结果：成功时刷新用户信息并回调 onPaid，取消或失败时提示并结束支付状态。
 */
internal class PaymentResultCollector(
    private val scope: CoroutineScope,
    private val context: Context,
    private val onPaid: () -> Unit,
    private val paying: MutableState<Boolean>,
) : FlowCollector<WeChatPay.Result> {

    override suspend fun emit(result: WeChatPay.Result) {
        when (result) {
            is WeChatPay.Result.Success -> {
                // Failures of the user-info refresh are swallowed, so a paid order still reaches
                // onPaid.
                runCatching {
                    val info = Api.service.getUserInfo().unwrap()
                    if (info != null) Session.userInfoJson = Api.rawJson.encodeToString(info)
                }
                toast(context, "支付成功，已升级为高级会员")
                paying.value = false
                onPaid()
            }
            is WeChatPay.Result.Cancel -> { paying.value = false; toast(context, "已取消支付") }
            is WeChatPay.Result.Fail -> { paying.value = false; toast(context, "支付失败：${result.message}") }
        }
    }
}
