/*
 * Serializable login request body; platForm defaults to "android" when not passed.
 */
package com.caldavia.sucha.core.net

import kotlinx.serialization.Serializable

@Serializable
data class WxLoginBody(val accessToken: String, val openid: String, val platForm: String = "android")
