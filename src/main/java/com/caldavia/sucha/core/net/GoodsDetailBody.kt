/*
 * Holds a single Long id as a kotlinx-serializable body object.
 */
package com.caldavia.sucha.core.net

import kotlinx.serialization.Serializable

@Serializable
data class GoodsDetailBody(
    val id: Long
)
