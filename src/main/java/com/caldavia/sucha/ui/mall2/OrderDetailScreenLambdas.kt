/*
 * Holds a reusable composable label for the order detail screen, kept as a top-level value.
 */
package com.caldavia.sucha.ui.mall2

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

import com.caldavia.sucha.ui.mall.SBSub

/**
 * As a RowScope extension it fits a Material3 Button content slot, showing "再想想" ("think again")
 * tinted SBSub.
 */
internal val buttonLabel: @Composable RowScope.() -> Unit = {
                            Text("再想想", color = SBSub)
                        }
