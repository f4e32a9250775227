/*
 * Deletes the signed-in account by posting a platform marker to the main endpoint. If that call
 * throws or answers a code other than 200, it retries once through a GET endpoint. Whichever call
 * succeeds clears the session, shows a toast and calls onLoggedOut; otherwise a toast explains the
 * failure.
 */
package com.caldavia.sucha.ui.mine

import android.content.Context
import androidx.compose.runtime.MutableState
import com.caldavia.sucha.core.Session
import com.caldavia.sucha.core.net.Api
import com.caldavia.sucha.core.net.ApiException
import com.caldavia.sucha.ui.common.toast
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import retrofit2.HttpException

/**
 * 通过 GET 接口再次尝试注销账户，由 [confirmDeleteAccount] 在主接口未成功时调用；注销成功时返回 true。
 */
private suspend fun tryDeleteAccountFallback(
    context: Context,
    onLoggedOut: () -> Unit,
): Boolean {
    val r = runCatching { Api.service.deleteAccountGet() }
    // Any exception from the GET call yields false, leaving the error toast to the caller.
    val body = r.getOrNull() ?: return false
    if (body.code == 200) {
        Session.clear()
        context.toast("账户已注销")
        onLoggedOut()
        return true
    }
    return false
}

internal suspend fun confirmDeleteAccount(
    deletingAccount: MutableState<Boolean>,
    showLogoutDialog: MutableState<Boolean>,
    context: Context,
    onLoggedOut: () -> Unit,
) {
    val r =
        runCatching {
            Api.service.deleteAccount(
                JsonObject(mapOf("platForm" to JsonPrimitive("android"))),
            )
        }
    // Both flags are cleared before the outcome is handled, so the spinner stops and the dialog
    // closes on every path, including the fallback.
    deletingAccount.value = false
    showLogoutDialog.value = false

    r.fold(
        onSuccess = { body ->
            if (body.code == 200) {
                Session.clear()
                context.toast("账户已注销")
                onLoggedOut()
            } else if (tryDeleteAccountFallback(context, onLoggedOut)) {
                // fold is inline, so this returns from confirmDeleteAccount; the fallback has
                // already logged out.
                return
            } else {
                context.toast(body.msg?.takeIf { it.isNotBlank() } ?: "注销失败，请稍后重试")
            }
        },
        onFailure = { e ->
            if (tryDeleteAccountFallback(context, onLoggedOut)) return
            val message =
                when (e) {
                    is ApiException ->
                        e.message?.takeIf { it.isNotBlank() } ?: "注销失败，请稍后重试"
                    is HttpException ->
                        if (e.code() == 401) "登录状态已失效，请重新登录" else "注销失败，请稍后重试"
                    else -> "网络异常，注销失败"
                }
            context.toast(message)
        },
    )
}
