/*
 * Three trust levels, each carrying a display label, chosen by LocationFix.trust.
 */
package com.caldavia.sucha.core.loc

enum class FixTrust(val label: String) {
    HIGH("高可信"),
    MEDIUM("中等"),
    LOW("低可信")
}
