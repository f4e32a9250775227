/*
 * Holds one timeline entry's time, title, detail text and display color.
 */
package com.caldavia.sucha.ui.query

import androidx.compose.ui.graphics.Color

private data class DemoEvent(
    val time: String,
    val title: String,
    val detail: String,
    val color: Color
)
