package com.caldavia.sucha.ui.query

import androidx.compose.ui.graphics.Color

/**
 * A null valueColor means the renderer picks the colour itself.
 */
data class ResultField(
    val label: String,
    val value: String,
    val valueColor: Color? = null,
)
