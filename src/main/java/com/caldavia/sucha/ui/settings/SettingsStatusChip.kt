/*
 * Shows a pulsing green pill with the fixed label GPS READY, and nothing here reads actual GPS
 * state.
 */
package com.caldavia.sucha.ui.settings

import androidx.compose.runtime.Composable
import com.caldavia.sucha.ui.tech.StatusPill
import com.caldavia.sucha.ui.theme.SuchaGreen

/** GPS READY 状态胶囊。 */
@Composable
internal fun SettingsStatusChip() {
    StatusPill(text = "GPS READY", color = SuchaGreen, pulse = true)
}
