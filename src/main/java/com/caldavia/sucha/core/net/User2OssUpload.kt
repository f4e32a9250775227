package com.caldavia.sucha.core.net

import kotlinx.serialization.Serializable

// OSS 上传响应
@Serializable
data class User2OssUpload(
    val url: String = "",
    val fileName: String = "",
)
