/*
 * Returns a row-scoped label that shows the dialog's actionText in cyan, for use as a button's
 * content.
 */
package com.caldavia.sucha.ui.query

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.caldavia.sucha.ui.theme.SuchaCyan

@Composable
internal fun locDialogActionLabel(dialog: LocDialog): @Composable RowScope.() -> Unit = {
    Text(dialog.actionText, color = SuchaCyan)
}
