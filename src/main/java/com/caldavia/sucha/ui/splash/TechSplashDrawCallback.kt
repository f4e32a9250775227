/*
 * Bundles two Animatables and four star-projected States into a Function1, so the splash can be
 * drawn by calling it with only a draw scope.
 */
package com.caldavia.sucha.ui.splash

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.runtime.State
import androidx.compose.ui.graphics.drawscope.DrawScope

// Draw callback that forwards the captured animations and states to drawTechSplash.
class TechSplashDrawCallback(
    val progress: Animatable<Float, AnimationVector1D>,
    val finishPulse: Animatable<Float, AnimationVector1D>,
    val scanState: State<*>,
    val spinState: State<*>,
    val glowState: State<*>,
    val driftState: State<*>
) : Function1<Any?, Any?> {
    /**
     * The parameter is Any? to satisfy Function1<Any?, Any?>, so anything other than a DrawScope
     * fails the cast below with ClassCastException.
     */
    override fun invoke(drawScope: Any?): Any? {
        // Whatever drawTechSplash returns becomes the callback's result unchanged.
        return drawTechSplash(
            progress,
            finishPulse,
            scanState,
            spinState,
            glowState,
            driftState,
            drawScope as DrawScope
        )
    }
}
