package com.caldavia.sucha.ui.tabs

import androidx.compose.ui.graphics.Color

/** 雷达标记点：半径比例 + 角度 + 颜色。 */
internal data class RadarBlip(val radiusRatio: Float, val degree: Float, val color: Color)
