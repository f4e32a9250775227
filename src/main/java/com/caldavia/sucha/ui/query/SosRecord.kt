/*
 * An SOS entry, plus a key joining its four fields.
 */
package com.caldavia.sucha.ui.query

data class SosRecord(
    val time: String,
    val mobile: String,
    val flag: String,
    val colorHex: String,
) {
    /**
     * Built on each read; for example, time "9", mobile "1", flag "a" and colorHex "#f00" give
     * "9|1|a|#f00".
     */
    val dedupeKey: String get() = "$time|$mobile|$flag|$colorHex"
}
