/*
 * Runs one Jiguang pre-login and turns its outcome into a Result<Unit> by suspending until either
 * the SDK callback or a synchronous throw from preLogin resumes the coroutine. The AtomicBoolean
 * is shared with PreLoginResultCallback, so both paths race for a single resume.
 */
package com.caldavia.sucha.core.jg

import android.content.Context
import android.util.Log
import cn.jiguang.verifysdk.api.JVerificationInterface
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * 执行一次预取号（不带超时，由调用方包 [jgPreLoginWithTimeout]）。
 *
 * 用 [AtomicBoolean] 保证至多 resume **一次**：已 resume 过则直接丢弃后续结果。
 */
internal suspend fun jgPreLoginAttempt(app: Context): Result<Unit> =
    suspendCancellableCoroutine { continuation ->
        val done = AtomicBoolean(false)

        fun finish(result: Result<Unit>) {
            // compareAndSet lets only the first caller that flips the flag resume; any later
            // result returns here unused.
            if (!done.compareAndSet(false, true)) return // 已 resume 过，丢弃重复结果
            try {
                continuation.resume(result)
            } catch (e: Throwable) {
                Log.w("JGLogin", "恢复协程失败（已取消？）", e)
            }
        }

        try {
            JVerificationInterface.preLogin(
                app,
                5000,
                PreLoginResultCallback(done, continuation),
            )
        } catch (e: Throwable) {
            // A throw from preLogin itself becomes a failure with code -1 rather than propagating,
            // so the caller always gets a Result.
            Log.w("JGLogin", "调用 preLogin 异常（不阻塞登录）", e)
            finish(
                Result.failure(
                    JgOneKeyLogin.JgAuthException(
                        -1,
                        "预取号异常：${e.message ?: "未知错误"}",
                    ),
                ),
            )
        }
    }
