/*
 * Wraps the SDK loginAuth call as a suspend function that yields the login token string as
 * Result<String>. loginAuthResult gives a LoginAuthVerifyListener its own AtomicBoolean and
 * continuation. Both the listener and the catch branch finish through finishLoginAuth, which
 * resumes once.
 */
package com.caldavia.sucha.core.jg

import android.content.Context
import android.util.Log
import cn.jiguang.verifysdk.api.JVerificationInterface
import cn.jiguang.verifysdk.api.LoginSettings
import com.caldavia.sucha.core.jg.JgOneKeyLogin.JgAuthException
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.suspendCancellableCoroutine

internal suspend fun loginAuthResult(app: Context, login: LoginSettings): Result<String> =
    suspendCancellableCoroutine { cont ->
        val finished = AtomicBoolean(false)
        try {
            JVerificationInterface.loginAuth(app, login, LoginAuthVerifyListener(finished, cont))
        } catch (e: Throwable) {
            // 调用异常时需在此 resume，否则协程会一直等待
            Log.e("JGLogin", "调用 JVerificationInterface.loginAuth 异常", e)
            // A synchronous throw maps to code -1 and embeds the exception message, or a
            // placeholder text when the message is null.
            finishLoginAuth(
                finished,
                cont,
                Result.failure(
                    JgAuthException(
                        -1,
                        "拉起一键登录授权页失败，请重试（${e.message ?: "未知错误"}）",
                    ),
                ),
            )
        }
    }

internal fun finishLoginAuth(
    finished: AtomicBoolean,
    cont: CancellableContinuation<Result<String>>,
    result: Result<String>,
) {
    // The first finisher wins, and later results are dropped.
    if (!finished.compareAndSet(false, true)) return
    try {
        // 协程结果类型为 Result<String>，resumeWith 需用 Result.success(result) 再包一层
        cont.resumeWith(Result.success(result))
    } catch (t: Throwable) {
        // Exceptions from resumeWith are logged, not rethrown into the SDK callback.
        Log.w("JGLogin", "恢复协程失败（已取消？）", t)
    }
}
