/*
 * Presents one authorization record as a friend card and derives its status texts from
 * AuthzVisualState. The when expressions are exhaustive, so adding a state fails compilation until
 * both texts handle it.
 */
package com.caldavia.sucha.ui.authz

/** An authorization record shown as a friend card, with its display texts. */
data class LocatedFriend(
    val requestId: Long,
    val displayName: String,
    val accountMasked: String,
    val requestType: Int,
    val requestTypeLabel: String,
    val state: AuthzVisualState,
    val authTime: String,
    val authEndTime: String,
    val remainingDays: Int?,
    val remainingText: String,
    val createTime: String,
) {
    /**
     * Only AUTHORIZED counts as active; pending, expired, refused and unknown records do not.
     */
    val isActive: Boolean get() = state == AuthzVisualState.AUTHORIZED

    val relationText: String get() = when (state) {
        // Only authorized records show remainingText.
        AuthzVisualState.AUTHORIZED -> "已授权 · $remainingText"
        AuthzVisualState.EXPIRED -> "授权已过期"
        AuthzVisualState.REFUSED -> "已拒绝"
        AuthzVisualState.PENDING -> "待授权"
        AuthzVisualState.UNKNOWN -> "授权未知"
    }

    val locationHint: String get() = when (state) {
        // The end time is shown through formatAuthzTime rather than as the raw authEndTime string.
        AuthzVisualState.AUTHORIZED -> "对方已获授权，可查看您的位置（授权至 ${formatAuthzTime(authEndTime)}）"
        AuthzVisualState.EXPIRED -> "授权已过期，对方已无法查看您的位置"
        AuthzVisualState.REFUSED -> "已拒绝对方的定位请求"
        AuthzVisualState.PENDING -> "对方请求定位，等待您处理"
        AuthzVisualState.UNKNOWN -> "授权记录状态未知"
    }
}
