/*
 * Serializable request body holding a phone string, with platForm defaulting to "android".
 */
package com.caldavia.sucha.core.net

import kotlinx.serialization.Serializable

@Serializable
data class SendCodeBody(val phone: String, val platForm: String = "android")
