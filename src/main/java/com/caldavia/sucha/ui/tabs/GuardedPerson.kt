package com.caldavia.sucha.ui.tabs

// ── 数据模型 ──────────────────────────────────────────────────
internal data class GuardedPerson(
    val name: String,
    val relation: String,
    val phone: String,
    val online: Boolean,
    val lastSeen: String,
    val status: String,
    val battery: Int,
    val motion: String,
    val location: String,
    val lat: Double,
    val lon: Double,
    val requestId: Long = 0,
    val requestType: Int = 1,
    val isDemo: Boolean = false
)
