/*
 * Label and value text pair whose Compose Color is optional, null when none is given.
 */
package com.caldavia.sucha.ui.query2

import androidx.compose.ui.graphics.Color

data class Q2Field(val label: String, val value: String, val color: Color? = null)
