/*
 * Logistics view state: courier name, tracking number, traces and a notice, all defaulting empty.
 */
package com.caldavia.sucha.ui.mall2

data class Mall2LogisticsUi(
    val expressName: String = "",
    val expressNo: String = "",
    val traces: List<Mall2LogisticsTrace> = emptyList(),
    val notice: String = ""
)
