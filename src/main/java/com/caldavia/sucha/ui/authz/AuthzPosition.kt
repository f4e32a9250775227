/*
 * Holds one request's decoded position; hasCoordinates is true only when both latitude and
 * longitude parsed as numbers.
 */
package com.caldavia.sucha.ui.authz

data class AuthzPosition(
    val requestId: Long,
    val requestType: Int,
    val stateRaw: Int,
    val latitude: Double?,
    val longitude: Double?,
    val authTime: String,
    val authEndTime: String,
    val accountRaw: String
) { val hasCoordinates: Boolean get() = latitude != null && longitude != null }
