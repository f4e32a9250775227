/*
 * One step of a logistics trace: its text and time string.
 */
package com.caldavia.sucha.ui.mall2

data class Mall2LogisticsTrace(
    val text: String = "",
    val time: String = ""
)
