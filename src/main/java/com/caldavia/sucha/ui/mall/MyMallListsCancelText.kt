/*
 * Shows the cancel label (取消) in the muted SBSub colour, as content for a row slot.
 */
package com.caldavia.sucha.ui.mall

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal object MyMallListsCancelText {

    @Composable
    fun RowScope.invoke() {
        Text("取消", color = SBSub)
    }
}
