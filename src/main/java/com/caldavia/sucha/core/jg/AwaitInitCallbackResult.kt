/*
 * Turns the callback-based SDK init into a suspend call that returns Result<Unit>.
 * awaitInitCallback gives init an InitRequestCallback that shares its AtomicBoolean and
 * continuation. Every path then ends in finishAwaitInit, which resumes at most once. A throw from
 * init itself becomes failure code 8004.
 */
package com.caldavia.sucha.core.jg

import android.content.Context
import android.util.Log
import cn.jiguang.verifysdk.api.JVerificationInterface
import com.caldavia.sucha.core.jg.JgOneKeyLogin.JgAuthException
import com.caldavia.sucha.core.jg.JgOneKeyLogin.initErrorMessage
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * 以 `init` **回调**作为完成依据：先调用 `init(…, callback)`，再挂起直至回调或异常。
 */
internal suspend fun awaitInitCallback(app: Context): Result<Unit> =
    suspendCancellableCoroutine { cont ->
        val finished = AtomicBoolean(false)
        // If init throws synchronously, no callback arrives, so the catch must resume the
        // continuation or the caller waits forever.
        try {
            JVerificationInterface.init(
                app,
                5000, // 超时时间，毫秒
                InitRequestCallback(finished, cont),
            )
        } catch (t: Throwable) {
            Log.e("JGLogin", "调用 JVerificationInterface.init 异常", t)
            finishAwaitInit(
                finished,
                cont,
                Result.failure(JgAuthException(8004, initErrorMessage(8004))),
            )
        }
    }

/**
 * Shared completion point for the init and pre-login callbacks.
 */
internal fun finishAwaitInit(
    finished: AtomicBoolean,
    cont: CancellableContinuation<Result<Unit>>,
    result: Result<Unit>,
) {
    // Only the first caller passes; a later onResult or catch call returns here instead of
    // resuming a second time.
    if (!finished.compareAndSet(false, true)) return
    try {
        // 与 suspendCancellableCoroutine 泛型一致，必须用 Result.success(result) 再调 resumeWith
        cont.resumeWith(Result.success(result))
    } catch (t: Throwable) {
        // Any exception from resumeWith is logged and swallowed, so it never reaches the SDK
        // callback or the catch in awaitInitCallback.
        Log.w("JGLogin", "恢复协程失败（已取消？）", t)
    }
}
