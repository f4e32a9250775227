/*
 * Pairs a TrackPoint with accuracy, raw source and mock flag for display.
 */
package com.caldavia.sucha.ui.query

import com.caldavia.sucha.core.loc.Locator

import kotlin.math.roundToInt

/** 轨迹行：点位及其精度、来源，用于 UI 展示 */
data class TrackRow(
    val point: TrackPoint,
    val accuracyMeters: Float?,
    val rawSource: String,
    val isMock: Boolean,
) {
    /**
     * Blank unless finite and positive: 12.6f gives "±13 m"; null, 0, negative or NaN give "".
     */
    val accuracyText: String
        get() = accuracyMeters
            ?.takeIf { it.isFinite() && it > 0f }
            ?.let { "±${it.roundToInt()} m" }
            .orEmpty()

    val sourceLabel: String
        get() = Locator.sourceLabelOf(rawSource)
}
