/*
 * Returns a bold cyan row-scoped label that reads "去系统设置" when the permission is permanently
 * denied and "允许授权" otherwise. It reads the state on each composition.
 */
package com.caldavia.sucha.ui.query

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.font.FontWeight
import com.caldavia.sucha.ui.theme.SuchaCyan

@Composable
private fun permissionRequestActionText(permDeniedForever: MutableState<Boolean>): @Composable RowScope.() -> Unit = {
    Text(
        if (permDeniedForever.value) "去系统设置" else "允许授权",
        color = SuchaCyan,
        fontWeight = FontWeight.Bold,
    )
}
