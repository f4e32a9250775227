/*
 * Holds every argument for techWidgetsContent10, including `$lineHeight`, so the call can be
 * repeated later from just a Composer and a changed value.
 */
package com.caldavia.sucha.ui.tech

import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.text.font.FontWeight

internal class TechWidgetsLambda10(
    val `$fontSize`: Float,
    val `$modifier`: Modifier,
    val `$color`: Long,
    val `$lineHeight`: Float,
    val `$maxLines`: Int,
    val `$title`: String?,
    val `$subtitle`: String?,
    val `$defaultColor`: Int,
    val `$glowColor`: Boolean,
    val `$fontWeight`: FontWeight?,
    val `$letterSpacing`: Float,
    val `$background`: Long,
    val `$shadowColor`: Brush?,
    val `$$changed`: Int,
    val `$$default`: Int,
    val `$force`: Int,
) : Function2<Composer?, Int, Unit> {
    /**
     * The captured values are passed in constructor order, followed by the composer and changed
     * supplied at this call. Every run uses the same captured values, so only the last two
     * arguments differ from call to call.
     */
    override operator fun invoke(composer: Composer?, changed: Int) =
        techWidgetsContent10(`$fontSize`, `$modifier`, `$color`, `$lineHeight`, `$maxLines`, `$title`, `$subtitle`, `$defaultColor`, `$glowColor`, `$fontWeight`, `$letterSpacing`, `$background`, `$shadowColor`, `$$changed`, `$$default`, `$force`, composer, changed)
}
