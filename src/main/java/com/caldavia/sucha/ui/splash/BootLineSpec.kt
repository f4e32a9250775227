/*
 * Holds one splash boot line: index text, label and appear delay in milliseconds.
 */
package com.caldavia.sucha.ui.splash

data class BootLineSpec(
    val index: String,
    val label: String,
    val appearDelayMillis: Int
)
