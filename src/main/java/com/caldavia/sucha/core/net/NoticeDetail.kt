package com.caldavia.sucha.core.net

/**
 * Every field has a default, so NoticeDetail() builds an empty placeholder.
 */
data class NoticeDetail(
    val id: Long = 0L,
    val title: String = "",
    val contentHtml: String = "",
    val createTime: String = "",
)
