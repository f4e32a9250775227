/*
 * Holds the text, style and `$enabled` arguments for techWidgetsContent15, so the call can be
 * repeated later from a Composer and a changed value.
 */
package com.caldavia.sucha.ui.tech

import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight

internal class TechWidgetsLambda15(
    val `$text`: String,
    val `$modifier`: Modifier,
    val `$color`: Long,
    val `$fontSize`: Float,
    val `$fontWeight`: FontWeight?,
    val `$letterSpacing`: Float,
    val `$background`: Long,
    val `$borderColor`: Long,
    val `$enabled`: Boolean,
    val `$$changed`: Int,
    val `$$default`: Int,
) : Function2<Composer?, Int, Unit> {
    /**
     * The eleven captured values go first, ending with `$$changed` and `$$default`. The call-time
     * composer and changed go last.
     */
    override operator fun invoke(composer: Composer?, changed: Int) =
        techWidgetsContent15(`$text`, `$modifier`, `$color`, `$fontSize`, `$fontWeight`, `$letterSpacing`, `$background`, `$borderColor`, `$enabled`, `$$changed`, `$$default`, composer, changed)
}
