/*
 * Suspends while the progress animatable moves to 1 at constant speed.
 */
package com.caldavia.sucha.ui.splash

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.tween

internal suspend fun animateProgress(
    progress: Animatable<Float, AnimationVector1D>
) {
    // From 0, linear easing reaches 0.5 at 1020 ms (240 ms delay plus 780 ms) and 1 at 1800 ms.
    progress.animateTo(
        1f,
        tween(1560, delayMillis = 240, easing = LinearEasing)
    )
}
