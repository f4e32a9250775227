package com.caldavia.sucha.core.im

import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.contentOrNull

private fun JsonObject.str(vararg keys: String): String {
    for (k in keys) {
        val p = this[k] as? JsonPrimitive ?: continue
        // JSON null is skipped, and so is an empty non-string primitive, but an empty string value
        // is returned. The first matching key wins.
        if (p.contentOrNull != null && (p.contentOrNull!!.isNotEmpty() || p.isString)) {
            return p.contentOrNull ?: ""
        }
    }
    return ""
}

private fun JsonObject.long_(vararg keys: String): Long {
    for (k in keys) {
        val p = this[k] as? JsonPrimitive ?: continue
        p.contentOrNull?.trim()?.toLongOrNull()?.let { return it }
        // Decimal values are truncated, e.g. "12.9" gives 12.
        p.contentOrNull?.trim()?.toDoubleOrNull()?.let { return it.toLong() }
    }
    return 0L
}
