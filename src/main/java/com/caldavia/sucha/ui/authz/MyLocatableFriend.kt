package com.caldavia.sucha.ui.authz

/**
 * Locatable authorized friend/phone from current user's request history.
 */
data class MyLocatableFriend(
    val requestId: Long,
    val requestType: Int,
    val displayName: String,
    val latitude: Double,
    val longitude: Double,
    val authEndTime: String,
    val remainingText: String,
)
