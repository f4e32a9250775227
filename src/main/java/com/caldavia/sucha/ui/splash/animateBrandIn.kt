/*
 * Suspends while the brand animatable eases to 1 after a short delay.
 */
package com.caldavia.sucha.ui.splash

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.tween

internal suspend fun animateBrandIn(
    brandIn: Animatable<Float, AnimationVector1D>
) {
    // It waits 190 ms, then eases for 540 ms, finishing 730 ms after the call.
    brandIn.animateTo(
        1f,
        tween(540, delayMillis = 190, easing = FastOutSlowInEasing)
    )
}
