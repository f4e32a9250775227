/*
 * Plays a pulse on one animatable, rising to 1 and falling back to 0, and suspends until both
 * steps finish.
 */
package com.caldavia.sucha.ui.splash

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.LinearOutSlowInEasing
import androidx.compose.animation.core.tween

internal suspend fun animateFinishPulse(
    finishPulse: Animatable<Float, AnimationVector1D>
) {
    // A quick 120 ms rise; the fall below starts only after this call returns.
    finishPulse.animateTo(
        targetValue = 1f,
        animationSpec = tween(120, easing = FastOutSlowInEasing)
    )
    // A slower 260 ms fall, so an uninterrupted pulse lasts 380 ms in total.
    finishPulse.animateTo(
        targetValue = 0f,
        animationSpec = tween(260, easing = LinearOutSlowInEasing)
    )
}
