/*
 * Serializable media entry whose image address falls back to the cover and gets a scheme.
 */
package com.caldavia.sucha.core.net

import kotlinx.serialization.Serializable

@Serializable
data class FeedMedia(
    val url: String = "",
    val coverUrl: String = "",
    val mediaType: Int = 1
) {
    /** url 为空白时用 coverUrl；不以 http 开头则补上 https:// */
    val imageUrl: String
        get() {
            val pick = url.ifBlank { coverUrl }
            return if (pick.startsWith("http")) pick else "https://$pick"
        }
}
