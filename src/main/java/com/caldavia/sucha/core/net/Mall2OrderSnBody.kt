/*
 * Request body naming an order by orderSn; platForm defaults to android unless set.
 */
package com.caldavia.sucha.core.net

import kotlinx.serialization.Serializable

@Serializable
data class Mall2OrderSnBody(
    val orderSn: String,
    val platForm: String = "android",
)
