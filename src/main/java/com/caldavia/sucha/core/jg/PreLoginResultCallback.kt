/*
 * Adapts the SDK PreLoginListener to the Result<Unit> continuation type used for init, so it can
 * reuse finishAwaitInit. Code 7000 resumes with success. Any other code resumes with a
 * JgAuthException whose message embeds that code.
 */
package com.caldavia.sucha.core.jg

import android.util.Log
import cn.jiguang.verifysdk.api.PreLoginListener
import com.caldavia.sucha.core.jg.JgOneKeyLogin.JgAuthException
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CancellableContinuation
import org.json.JSONObject

/**
 * Passes the shared finished flag and the continuation to finishAwaitInit, which resumes once.
 */
internal class PreLoginResultCallback(
    private val finished: AtomicBoolean,
    private val cont: CancellableContinuation<Result<Unit>>,
) : PreLoginListener {
    override fun onResult(code: Int, content: String?, extra: JSONObject?) {
        if (code == 7000) {
            Log.i("JGLogin", "preLogin 回调 code=7000（预取号成功，已缓存取号信息）content=$content")
            finishAwaitInit(finished, cont, Result.success(Unit))
        } else {
            // Unlike the loginAuth listener, this logs extra without truncation.
            Log.w(
                "JGLogin",
                "preLogin 回调 code=$code（预取号失败，不阻塞后续登录）content=$content extra=$extra",
            )
            // Example: code 7001 gives a failure whose code is 7001 and whose message is
            // "预取号失败（7001）".
            finishAwaitInit(
                finished,
                cont,
                Result.failure(JgAuthException(code, "预取号失败（$code）")),
            )
        }
    }
}
