/*
 * Holds two shared lazy-list item lambdas, each emitting a single vertical Spacer: 2 dp tall and
 * 26 dp tall.
 */
package com.caldavia.sucha.ui.home

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/** Spacer items used between sections of the all-functions list. */
internal object AllFunctionsSpacers {

  /**
   * Kept as a val, so every call site reuses this one lambda instance rather than creating a new
   * one.
   */
  internal val titleGap: @Composable LazyItemScope.() -> Unit = {
    Spacer(Modifier.height(2.dp))
  }

  internal val endGap: @Composable LazyItemScope.() -> Unit = {
    Spacer(Modifier.height(26.dp))
  }

}
