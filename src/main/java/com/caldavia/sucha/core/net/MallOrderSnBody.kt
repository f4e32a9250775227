/*
 * Serializable value holding a single orderSn string, for kotlinx serialization.
 */
package com.caldavia.sucha.core.net

import kotlinx.serialization.Serializable

@Serializable
data class MallOrderSnBody(val orderSn: String)
