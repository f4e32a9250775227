/*
 * Serializable address body; id defaults to null and isDefault to 0 when not supplied.
 */
package com.caldavia.sucha.core.net

import kotlinx.serialization.Serializable

@Serializable
data class UserAddressSaveBody(
    val name: String,
    val tel: String,
    val address: String,
    val addressDetail: String,
    val isDefault: Int = 0,
    val id: Long? = null,
)
