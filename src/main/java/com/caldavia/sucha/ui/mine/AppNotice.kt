package com.caldavia.sucha.ui.mine

/** One system notice of the message centre, as parsed from getAppNotice (content already plain text). */
data class AppNotice(
    val id: Long,
    val title: String,
    val content: String,
    val createTime: String,
    val unread: Boolean,
)
