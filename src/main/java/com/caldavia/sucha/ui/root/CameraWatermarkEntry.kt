/*
 * Wraps CameraWatermarkScreen as a navigation destination and gives it a back callback that pops
 * the shared controller's stack.
 */
package com.caldavia.sucha.ui.root

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.caldavia.sucha.ui.camera.CameraWatermarkScreen

/** 拍照打水印 */
internal class CameraWatermarkEntry(private val nav: NavHostController) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        // Going back removes this entry and returns to whatever is below it.
        CameraWatermarkScreen(onBack = { nav.popBackStack() })
    }
}
