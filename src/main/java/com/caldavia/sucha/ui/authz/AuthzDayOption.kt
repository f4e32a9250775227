package com.caldavia.sucha.ui.authz

// ── 时长预设 ───────────────────────────────────────────────────────────────

data class AuthzDayOption(val days: Int, val label: String, val desc: String)
