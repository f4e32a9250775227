package com.caldavia.sucha.ui.authz

/** 我发出的一条定位请求；latitude/longitude 为对方授权期内的位置（否则为空串）。 */
data class AuthzRequestRecord(
    val requestId: Long,
    val requestType: Int,
    val state: Int,
    val mobile: String,
    val wechat: String,
    val qq: String,
    val gsd: String,
    val latitude: String,
    val longitude: String,
    val authEndTime: String,
    val createTime: String,
) {
    val accountMasked: String get() = maskAuthzAccount(mobile.ifBlank { wechat.ifBlank { qq } })
    val typeLabel: String get() = authzRequestTypeLabel(requestType)
    fun visualState(now: Long = System.currentTimeMillis()): AuthzVisualState = resolveAuthzState(state, authEndTime, now)
    fun remainingText(now: Long = System.currentTimeMillis()): String = authzRemainingText(authEndTime, now)
}
