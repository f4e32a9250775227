/*
 * Holds serializable update metadata whose flags arrive as "1"/"0" strings, and derives whether an
 * update exists, which link to download and whether it is a full package.
 */
package com.caldavia.sucha.core.net

import kotlinx.serialization.Serializable

/**
 * Update metadata; the download link falls back from packageUrl to apkUrl to url.
 */
@Serializable
data class User2UpdateInfo(
    val update: String = "0",
    val packageUrl: String = "",
    val isFullUpdate: String = "0",
    val updateContent: String = "",
    val version: String = "",
    val versionName: String = "",
    val apkUrl: String = "",
    val url: String = ""
) {
    /**
     * A non-blank packageUrl counts even when update is "0".
     */
    val hasUpdate: Boolean
        get() = update == "1" || packageUrl.isNotBlank()

    val downloadUrl: String
        get() = when {
            packageUrl.isNotBlank() -> packageUrl
            apkUrl.isNotBlank() -> apkUrl
            else -> url
        }

    /**
     * Only the exact string "1" counts as a full update.
     */
    val isFullApk: Boolean
        get() = isFullUpdate == "1"
}
