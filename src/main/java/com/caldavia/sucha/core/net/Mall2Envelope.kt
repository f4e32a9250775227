/*
 * Generic serializable envelope with a code, a nullable payload, and text that uses msg unless it
 * is blank, then message.
 */
package com.caldavia.sucha.core.net

import kotlinx.serialization.Serializable

@Serializable
data class Mall2Envelope<T>(
    val code: Int = 0,
    val msg: String = "",
    val message: String = "",
    val data: T? = null,
) {
    val text: String
        get() = msg.ifBlank { message }
}
