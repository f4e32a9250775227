/*
 * Serializable upload result whose fields default to empty strings when absent.
 */
package com.caldavia.sucha.core.im

import kotlinx.serialization.Serializable

@Serializable
data class ImOssUpload(
    val url: String = "",
    val fileName: String = "",
    val name: String = "",
)
