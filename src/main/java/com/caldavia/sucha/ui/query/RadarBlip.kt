/*
 * Describes a radar blip by its angle, radius ratio and colour.
 */
package com.caldavia.sucha.ui.query

import androidx.compose.ui.graphics.Color

private data class RadarBlip(
    val degree: Float,
    val radiusRatio: Float,
    val color: Color,
)
