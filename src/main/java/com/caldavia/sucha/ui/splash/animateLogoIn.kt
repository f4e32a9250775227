/*
 * Suspends while the logo animatable eases to 1 after a short delay.
 */
package com.caldavia.sucha.ui.splash

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.tween

internal suspend fun animateLogoIn(
    logoIn: Animatable<Float, AnimationVector1D>
) {
    // It starts after 40 ms and runs 620 ms, ending at 660 ms, before the brand tween's 730 ms.
    logoIn.animateTo(
        1f,
        tween(620, delayMillis = 40, easing = FastOutSlowInEasing)
    )
}
