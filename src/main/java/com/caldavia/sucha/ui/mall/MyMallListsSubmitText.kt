/*
 * Shows the submit label (提交) in SBCyan and semibold, so it stands out beside the plainer cancel
 * label.
 */
package com.caldavia.sucha.ui.mall

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight

internal object MyMallListsSubmitText {

    @Composable
    fun RowScope.invoke() {
        Text("提交", color = SBCyan, fontWeight = FontWeight.SemiBold)
    }
}
