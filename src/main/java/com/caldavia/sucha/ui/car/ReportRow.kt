/*
 * Holds one explain/value pair of strings, with data-class equality and copy.
 */
package com.caldavia.sucha.ui.car

data class ReportRow(val explain: String, val value: String)
