/*
 * Adds a 14 dp vertical gap as lazy list item content, the same height as MyMallListsSpacer1; the
 * receiver goes unused.
 */
package com.caldavia.sucha.ui.mall

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal object MyMallListsSpacer2 {

    @Composable
    fun LazyItemScope.invoke() {
        Spacer(Modifier.height(14.dp))
    }
}
