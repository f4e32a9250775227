/*
 * Serializable row with a queryProject string and three vip strings, each defaulting to empty when
 * absent.
 */
package com.caldavia.sucha.core.net

import kotlinx.serialization.Serializable

@Serializable
data class VipMemberRow(
    val queryProject: String = "",
    val vip0: String = "",
    val vip1: String = "",
    val vip2: String = "",
)
