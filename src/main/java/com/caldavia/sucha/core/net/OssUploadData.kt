/*
 * Upload result model, where an absent fileName or url decodes as an empty string.
 */
package com.caldavia.sucha.core.net

import kotlinx.serialization.Serializable

@Serializable
data class OssUploadData(
    val fileName: String = "",
    val url: String = ""
)
