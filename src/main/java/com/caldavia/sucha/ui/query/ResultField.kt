package com.caldavia.sucha.ui.query

import androidx.compose.ui.graphics.Color

/**
 * A null color means the renderer picks the colour itself.
 */
data class ResultField(
    val label: String,
    val value: String,
    val color: Color? = null,
)
