/*
 * A serializable pair of id and count; neither field has a default, so both must be present.
 */
package com.caldavia.sucha.core.net

import kotlinx.serialization.Serializable

@Serializable
data class CartUpdateBody(
    val id: Long,
    val count: Int
)
