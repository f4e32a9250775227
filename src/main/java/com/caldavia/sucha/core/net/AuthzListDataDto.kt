/*
 * Serializable list payload whose fields default to empty lists, so missing JSON keys still
 * decode.
 */
package com.caldavia.sucha.core.net

import kotlinx.serialization.Serializable

@Serializable
data class AuthzListDataDto(
    val list: List<AuthzListItemDto> = emptyList(),
    val authDayType: List<Int> = emptyList(),
)
