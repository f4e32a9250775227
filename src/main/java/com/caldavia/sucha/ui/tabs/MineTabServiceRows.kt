/*
 * Lays out settings as rows of four equal-width cells. Each tap is routed by its action string to
 * a toast, the privacy callback, the placeholder callback or the exit dialog.
 */
package com.caldavia.sucha.ui.tabs

import android.content.Context
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.caldavia.sucha.ui.common.toast

@Composable
internal fun MineTabServiceRows(
    group: List<MineSetting>,
    context: Context,
    loggedIn: Boolean,
    onOpenPrivacy: () -> Unit,
    onOpenPlaceholder: (String) -> Unit,
    showExitDialog: MutableState<Boolean>,
) {
    // 每行 4 个条目，不足 4 个时用等宽空白补齐
    group.chunked(4).forEachIndexed { index, row ->
        if (index > 0) Spacer(Modifier.height(16.dp))
        Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.Top) {
            row.forEach { setting ->
                MineTabServiceCell(setting, modifier = Modifier.weight(1f), onClick = {
                    when (setting.action) {
                        "privacy" -> onOpenPrivacy()
                        "share" -> toast(context, "分享功能开发中")
                        "kefu" -> onOpenPlaceholder("在线客服")
                        "update" -> toast(context, "当前是最新版本")
                        "logout" -> onOpenPlaceholder(setting.title)
                        "exit" -> {
                            // When not logged in, tapping exit does nothing.
                            if (loggedIn) showExitDialog.value = true
                        }
                        else -> onOpenPlaceholder(setting.title)
                    }
                })
            }
            // With 6 entries, the second row has 2 cells plus 2 spacers, so its cells are as wide
            // as those in the first row.
            repeat(4 - row.size) { Spacer(Modifier.weight(1f)) }
        }
    }
}
