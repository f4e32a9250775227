/*
 * Lists three demo modes, each pairing a display title with a fixed code.
 */
package com.caldavia.sucha.ui.tabs

// ── 演示模式 ──────────────────────────────────────────────────
enum class GuardianDemoMode(val title: String, val code: String) {
    TRACK("轨迹回放", "TRACK.PLAYBACK"),
    FENCE("电子围栏", "GEOFENCE"),
    SOS("SOS 求助", "SOS.ALERT")
}
