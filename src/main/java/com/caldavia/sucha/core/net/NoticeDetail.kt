package com.caldavia.sucha.core.net

/**
 * Every field has a default, so NoticeDetail() builds an empty placeholder.
 */
data class NoticeDetail(
    val id: Long = 0L,
    val title: String = "",
    val contentHtml: String = "",
    val createTime: String = "",
    /** The notice's kind as shown on its label; notices carry none, so they are system notices. */
    val typeText: String = "系统通知",
)
