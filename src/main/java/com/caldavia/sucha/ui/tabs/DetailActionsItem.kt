/*
 * Renders the detail page's quick-access section: a section title, a 10 dp gap, then an action row
 * whose four callbacks each pass a fixed route string to the caller's onOpenRoute. Nothing is
 * stored here, so routing depends entirely on the callback given to the constructor.
 */
package com.caldavia.sucha.ui.tabs

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.caldavia.sucha.ui.common.SectionTitle

/** 详情-快捷操作区 item */
internal class DetailActionsItem(private val onOpenRoute: (String) -> Unit) {
    @Composable
    fun Content() {
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            SectionTitle(
                subtitle = "QUICK ACCESS",
                title = "快捷操作"
            )
            Spacer(Modifier.height(10.dp))
            // Three actions open routes under demo/, while the violation action opens
            // violation-notice without that prefix.
            DetailActions(
                onTrack = { onOpenRoute("demo/track") },
                onFence = { onOpenRoute("demo/fence") },
                onSos = { onOpenRoute("demo/sos") },
                onViolation = { onOpenRoute("violation-notice") }
            )
        }
    }
}
