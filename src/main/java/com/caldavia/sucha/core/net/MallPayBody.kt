/*
 * Serializable pair of an orderSn string and an integer payType.
 */
package com.caldavia.sucha.core.net

import kotlinx.serialization.Serializable

@Serializable
data class MallPayBody(val orderSn: String, val payType: Int)
