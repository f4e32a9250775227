/*
 * Returns a suspend block that runs AppShare.shareInstall and shows its message as a toast, or a
 * fallback message on failure.
 */
package com.caldavia.sucha.ui.query

import android.content.Context
import androidx.compose.runtime.Composable
import com.caldavia.sucha.core.share.AppShare
import com.caldavia.sucha.ui.common.toast
import kotlinx.coroutines.CoroutineScope

@Composable
internal fun shareInstallToast(context: Context): suspend CoroutineScope.() -> Unit = {
    val result = runCatching { AppShare.shareInstall(context) }.getOrNull()
    toast(context, result?.message ?: "分享失败，请稍后重试")
}
