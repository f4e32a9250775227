/*
 * Adds a fixed 16 dp vertical gap as lazy list item content, and MallFlowComposables.lambda6 hands
 * it out.
 */
package com.caldavia.sucha.ui.mall

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal object MallFlowItemSpacer {

    @Composable
    fun LazyItemScope.invoke() {
        Spacer(Modifier.height(16.dp))
    }
}
