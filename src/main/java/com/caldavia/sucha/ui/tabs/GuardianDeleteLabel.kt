/*
 * Supplies a row-scoped composable body that draws a bold red label whose text follows the shared
 * unbinding flag.
 */
package com.caldavia.sucha.ui.tabs

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.font.FontWeight
import com.caldavia.sucha.ui.theme.SuchaRed

private class GuardianDeleteLabel(
    private val unbinding: MutableState<Boolean>
) : (RowScope, Composer, Int) -> Unit {
    override fun invoke(rowScope: RowScope, composer: Composer, changed: Int) {
        // Reading unbinding.value inside the body makes the label swap to the in-progress text
        // while the flag is true.
        Text(
            text = if (unbinding.value) "删除中…" else "确认删除",
            color = SuchaRed,
            fontWeight = FontWeight.Bold
        )
    }
}
