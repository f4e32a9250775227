/*
 * Shows the red, semi-bold label of the delete-confirm button, switching to a progress text while
 * deletingAccount is true; reading the flag's value here recomposes the label whenever it changes.
 */
package com.caldavia.sucha.ui.mine

import com.caldavia.sucha.ui.theme.SuchaRed
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.font.FontWeight

/**
 * 注销确认按钮的文案；注销进行中时显示进度文案。
 */
@Composable
internal fun RowScope.DeleteButtonLabel(deletingAccount: MutableState<Boolean>) {
    Text(
        text = if (deletingAccount.value) "注销中…" else "确定注销",
        color = SuchaRed,
        fontWeight = FontWeight.SemiBold,
    )
}
