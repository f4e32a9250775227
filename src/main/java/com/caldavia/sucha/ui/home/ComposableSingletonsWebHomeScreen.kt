package com.caldavia.sucha.ui.home

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.runtime.Composable

/** Content shown while the web home page is still loading. */
internal object ComposableSingletonsWebHomeScreen {

  /**
   * Runs in an AnimatedVisibility scope, so the caller decides when the veil enters and leaves.
   */
  internal val `lambda-1`: @Composable AnimatedVisibilityScope.() -> Unit = {
    WebHomeLoadingVeil()
  }

}
