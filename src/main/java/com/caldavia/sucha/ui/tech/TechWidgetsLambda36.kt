/*
 * Holds the arguments for techWidgetsContent36, including a nested `$content` callback, so the
 * call can be repeated later from a Composer and a changed value.
 */
package com.caldavia.sucha.ui.tech

import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier

internal class TechWidgetsLambda36(
    val `$modifier`: Modifier,
    val `$title`: String?,
    val `$subtitle`: String?,
    val `$color`: Long,
    val `$elevation`: Float,
    val `$enabled`: Boolean,
    val `$checked`: Boolean,
    val `$selected`: Boolean,
    val `$strokeGradientSelect`: String,
    val `$strokeColorSelect`: Boolean,
    val `$content`: Function2<Composer?, Int, Unit>,
    val `$$changed`: Int,
    val `$$changed1`: Int,
    val `$force`: Int,
) : Function2<Composer?, Int, Unit> {
    /**
     * `$content` is passed through without being invoked here. `$$changed`, `$$changed1` and
     * `$force` come before the call-time composer and changed.
     */
    override operator fun invoke(composer: Composer?, changed: Int) =
        techWidgetsContent36(`$modifier`, `$title`, `$subtitle`, `$color`, `$elevation`, `$enabled`, `$checked`, `$selected`, `$strokeGradientSelect`, `$strokeColorSelect`, `$content`, `$$changed`, `$$changed1`, `$force`, composer, changed)
}
