/*
 * Kotlinx-serializable holder for nickname, avatar, sex and platForm, which defaults to android.
 */
package com.caldavia.sucha.core.net

import kotlinx.serialization.Serializable

@Serializable
data class User2UpdateInfoBody(
    val nickName: String,
    val avatar: String,
    val sex: Int,
    val platForm: String = "android"
)
