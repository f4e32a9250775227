/*
 * Converts an AuthzEntry into a LocatedFriend, evaluating the state, remaining days and remaining
 * text against one caller-supplied timestamp.
 */
package com.caldavia.sucha.ui.authz

internal fun AuthzEntry.toLocatedFriend(now: Long): LocatedFriend {
    // Both displayName and accountMasked receive the entry's masked account.
    return LocatedFriend(
        requestId = id,
        displayName = accountMasked,
        accountMasked = accountMasked,
        requestType = requestType,
        requestTypeLabel = typeLabel,
        state = visualState(now),
        authTime = authTime,
        authEndTime = authEndTime,
        remainingDays = remainingDays(now),
        remainingText = remainingText(now),
        createTime = createTime
    )
}
