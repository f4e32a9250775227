/*
 * Renders the guardian demo screen in fence mode as a navigation destination, keeping the host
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
 * 围栏守护演示页面
 *
 * 展示围栏守护的演示模式
 */
class GuardianFenceRoute(private val nav: NavHostController) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        // Back pops this entry, which returns to the destination that opened it.
        GuardianDemoScreen(mode = GuardianDemoMode.FENCE, onBack = {
            nav.popBackStack()
        })
    }
}
