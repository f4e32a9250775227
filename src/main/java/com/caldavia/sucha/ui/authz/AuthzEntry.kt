/*
 * One authorization record that keeps the raw fields as given; its display values are recomputed
 * by helper functions on every access.
 */
package com.caldavia.sucha.ui.authz

data class AuthzEntry(
    val id: Long,
    val requesterRaw: String,
    val mobileRaw: String,
    val requestType: Int,
    val stateRaw: Int,
    val authPlatform: String,
    val authTime: String,
    val authEndTime: String,
    val createTime: String,
) {
    /**
     * Masks the requester, or the mobile number instead when the requester is blank.
     */
    val accountMasked: String get() = maskAuthzAccount(requesterRaw.ifBlank { mobileRaw })
    val typeLabel: String get() = authzRequestTypeLabel(requestType)
    val typeIcon: String get() = authzRequestTypeIcon(requestType)
    val actionText: String get() = authzRequestTypeActionText(requestType)
    val needsLocation: Boolean get() = authzRequestTypeNeedsLocation(requestType)
    /**
     * The state, remaining text and remaining days are all computed from authEndTime against the
     * given clock, which defaults to the current time.
     */
    fun visualState(now: Long = System.currentTimeMillis()): AuthzVisualState = resolveAuthzState(stateRaw, authEndTime, now)
    fun remainingText(now: Long = System.currentTimeMillis()): String = authzRemainingText(authEndTime, now)
    fun remainingDays(now: Long = System.currentTimeMillis()): Int? = authzRemainingDays(authEndTime, now)
}
