/*
 * Maps the SDK init result onto the awaiting coroutine. Code 8000 resumes with success; any other
 * code resumes with a JgAuthException carrying initErrorMessage(code).
 */
package com.caldavia.sucha.core.jg

import android.util.Log
import cn.jiguang.verifysdk.api.RequestCallback
import com.caldavia.sucha.core.jg.JgOneKeyLogin.JgAuthException
import com.caldavia.sucha.core.jg.JgOneKeyLogin.initErrorMessage
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CancellableContinuation

internal class InitRequestCallback(
    private val finished: AtomicBoolean,
    private val cont: CancellableContinuation<Result<Unit>>,
) : RequestCallback<String> {
    /**
     * Repeated calls are harmless, since finishAwaitInit ignores all but the first.
     */
    override fun onResult(code: Int, content: String?) {
        Log.i("JGLogin", "init 回调 code=$code content=$content")
        if (code == 8000) {
            finishAwaitInit(finished, cont, Result.success(Unit))
        } else {
            finishAwaitInit(
                finished,
                cont,
                Result.failure(JgAuthException(code, initErrorMessage(code))),
            )
        }
    }
}
