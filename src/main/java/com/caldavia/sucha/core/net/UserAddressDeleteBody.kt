package com.caldavia.sucha.core.net

import kotlinx.serialization.Serializable

/** Deletes one of the user's addresses. */
@Serializable
data class UserAddressDeleteBody(val id: Long)
