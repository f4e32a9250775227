/*
 * Deserialized history page whose missing fields take defaults; checkOk throws unless code is 200,
 * so a missing code fails too.
 */
package com.caldavia.sucha.core.im

import kotlinx.serialization.Serializable

/**
 * 历史消息分页响应。
 */
@Serializable
data class ImHistoryPage(
    val code: Int = 0,
    val msg: String = "",
    val total: Int = 0,
    val rows: List<ImHistoryRow> = emptyList(),
) {
    fun checkOk() {
        if (code != 200) {
            // A blank msg falls back to a message naming the code.
            throw ImApiException(code, msg.ifBlank { "历史消息加载失败($code)" })
        }
    }
}
