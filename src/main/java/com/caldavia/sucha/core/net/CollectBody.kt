/*
 * Serializable request body pairing a gid with a type that defaults to 1.
 */
package com.caldavia.sucha.core.net

import kotlinx.serialization.Serializable

@Serializable
data class CollectBody(
    val gid: Long,
    val type: Int = 1
)
