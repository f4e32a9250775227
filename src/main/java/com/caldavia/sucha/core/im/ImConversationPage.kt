/*
 * A conversation list page where missing fields take defaults; checkOk throws unless code is 200
 * and uses fallback text when msg is blank.
 */
package com.caldavia.sucha.core.im

import kotlinx.serialization.Serializable

@Serializable
data class ImConversationPage(
    val code: Int = 0,
    val msg: String = "",
    val total: Int = 0,
    val rows: List<ImConversationRow> = emptyList(),
) {
    fun checkOk() {
        if (code != 200) {
            throw ImApiException(code, msg.ifBlank { "会话列表加载失败($code)" })
        }
    }
}
