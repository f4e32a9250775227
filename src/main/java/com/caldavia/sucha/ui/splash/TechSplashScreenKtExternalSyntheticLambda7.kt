package com.caldavia.sucha.ui.splash

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.runtime.State
import androidx.compose.ui.graphics.drawscope.DrawScope

// Draw callback that forwards the captured animations and states to drawTechSplash.
class TechSplashScreenKtExternalSyntheticLambda7(
    val firstAnimatable: Animatable<Float, AnimationVector1D>,
    val secondAnimatable: Animatable<Float, AnimationVector1D>,
    val firstState: State<*>,
    val secondState: State<*>,
    val thirdState: State<*>,
    val fourthState: State<*>
) : Function1<Any?, Any?> {
    /**
     * The argument must be a DrawScope; any other value makes the cast throw ClassCastException.
     */
    override fun invoke(p0: Any?): Any? {
        // The four states share one type, so swapping their order still compiles.
        return drawTechSplash(
            firstAnimatable,
            secondAnimatable,
            firstState,
            secondState,
            thirdState,
            fourthState,
            p0 as DrawScope
        )
    }
}
