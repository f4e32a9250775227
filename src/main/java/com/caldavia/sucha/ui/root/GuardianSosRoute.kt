/*
 * Renders the guardian demo screen in SOS mode as a navigation destination, keeping the host
 * controller so the screen can leave.
 */
package com.caldavia.sucha.ui.root

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.caldavia.sucha.ui.tabs.GuardianDemoMode
import com.caldavia.sucha.ui.tabs.GuardianDemoScreen

/**
 * SOS 演示页面
 *
 * 展示 SOS 的演示模式
 */
class GuardianSosRoute(private val nav: NavHostController) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        // Back pops this entry, which returns to the destination that opened it.
        GuardianDemoScreen(mode = GuardianDemoMode.SOS, onBack = {
            nav.popBackStack()
        })
    }
}
