/*
 * Converts the loginAuth VerifyListener result into Result<String>. Code 6000 with non-blank
 * content succeeds and carries the content as the token; every other case fails with a
 * JgAuthException.
 */
package com.caldavia.sucha.core.jg

import android.util.Log
import cn.jiguang.verifysdk.api.VerifyListener
import com.caldavia.sucha.core.jg.JgOneKeyLogin.JgAuthException
import com.caldavia.sucha.core.jg.JgOneKeyLogin.authErrorMessage
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CancellableContinuation
import org.json.JSONObject

internal class LoginAuthVerifyListener(
    private val finished: AtomicBoolean,
    private val cont: CancellableContinuation<Result<String>>,
) : VerifyListener {

    override fun onResult(code: Int, content: String?, operator: String?, extra: JSONObject?) {
        // Example: code 6000 with a null or "  " content skips this branch and reaches the
        // empty-token failure below, which still reports code 6000.
        if (code == 6000 && !content.isNullOrBlank()) {
            // Only the token length is logged, never its value.
            Log.i("JGLogin", "loginAuth 回调 code=6000 成功：loginToken 长度=${content.length} operator=$operator")
            finishLoginAuth(finished, cont, Result.success(content))
            return
        }
        if (code != 6000) {
            // extra can be large, so it is cut to its first 300 characters for the log; the
            // failure message comes from authErrorMessage using code, content and operator.
            val extraText = extra?.toString()?.take(300)
            Log.w("JGLogin", "loginAuth 回调失败 code=$code content=$content operator=$operator extra=$extraText")
            finishLoginAuth(
                finished,
                cont,
                Result.failure(JgAuthException(code, authErrorMessage(code, content, operator))),
            )
        } else {
            // This branch is reached only with code 6000 and a blank or null content.
            Log.e("JGLogin", "loginAuth 回调 code=6000 但 loginToken(content) 为空")
            finishLoginAuth(
                finished,
                cont,
                Result.failure(JgAuthException(code, "一键登录失败：未获取到登录凭证，请重试")),
            )
        }
    }
}
