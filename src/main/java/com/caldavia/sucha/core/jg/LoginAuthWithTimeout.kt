/*
 * Builds LoginSettings and runs loginAuthResult under a 30-second coroutine timeout, turning that
 * timeout into a failure with code 6002.
 */
package com.caldavia.sucha.core.jg

import android.content.Context
import android.util.Log
import cn.jiguang.verifysdk.api.LoginSettings
import com.caldavia.sucha.core.jg.JgOneKeyLogin.JgAuthException
import kotlinx.coroutines.withTimeoutOrNull

internal suspend fun loginAuthWithTimeout(app: Context): Result<String> {
    val loginSettings = LoginSettings().apply {
        setAutoFinish(true)
        // 授权页超时时间，毫秒
        setTimeout(8000)
        // Attaches the listener that only logs page events.
        setAuthPageEventListener(LoginAuthPageEventListener())
    }
    Log.i(
        "JGLogin",
        "loginAuth 开始：拉起运营商授权页（autoFinish=true timeout=8000ms）",
    )
    // 协程总等待时长大于授权页超时
    return withTimeoutOrNull(30_000) { loginAuthResult(app, loginSettings) }
        ?: run {
            // withTimeoutOrNull returns null only on timeout, because loginAuthResult returns a
            // non-null Result.
            Log.e("JGLogin", "loginAuth 等待超时（30000ms），未收到授权页结果回调")
            Result.failure(JgAuthException(6002, "一键登录已取消或超时，请重试"))
        }
}
