/*
 * Runs an Alipay app payment on the IO dispatcher and reduces the SDK's result map to a status and
 * memo; any thrown exception becomes a Result with status "error".
 */
package com.caldavia.sucha.core.pay

import android.app.Activity
import com.alipay.sdk.app.PayTask
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 支付宝 App 支付。
 *
 * `payV2` 是阻塞调用，放到 IO 线程执行。
 */
object Alipay {

    data class Result(val status: String, val memo: String) {
        val success get() = status == "9000"        // 9000 = 订单支付成功
        val canceled get() = status == "6001"       // 6001 = 用户中途取消
    }

    suspend fun pay(activity: Activity, orderInfo: String): Result = withContext(Dispatchers.IO) {
        runCatching {
            val map = PayTask(activity).payV2(orderInfo, true)
            // Missing keys become empty strings, so neither success nor canceled is true.
            Result(map["resultStatus"].orEmpty(), map["memo"].orEmpty())
        }.getOrElse { Result("error", it.message ?: "支付失败") }
    }
}
