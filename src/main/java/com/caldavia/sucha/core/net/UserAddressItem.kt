/*
 * Serializable address record; every field has a default, so keys missing from input decode as
 * zero or empty.
 */
package com.caldavia.sucha.core.net

import kotlinx.serialization.Serializable

@Serializable
data class UserAddressItem(
    val id: Long = 0L,
    val name: String = "",
    val tel: String = "",
    val address: String = "",
    val addressDetail: String = "",
    val isDefault: Int = 0,
) {
    /**
     * True only when isDefault is exactly 1.
     */
    val isDefaultAddress: Boolean
        get() = isDefault == 1
}
