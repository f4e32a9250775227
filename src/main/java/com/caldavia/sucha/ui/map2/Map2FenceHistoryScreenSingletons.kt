package com.caldavia.sucha.ui.map2

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

// Trailing gap item at the end of the fence history list.
internal val fenceHistorySpacerItem: @Composable LazyItemScope.() -> Unit =
    { Spacer(modifier = Modifier.height(18.dp)) }
