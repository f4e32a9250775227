/*
 * Serializable request body carrying a content type, with the platform value defaulting to
 * android.
 */
package com.caldavia.sucha.core.net

import kotlinx.serialization.Serializable

@Serializable
data class TextBody(
    /**
     * 内容类型
     */
    val type: Int,
    /**
     * 平台，默认 android
     */
    val platForm: String = "android",
)
