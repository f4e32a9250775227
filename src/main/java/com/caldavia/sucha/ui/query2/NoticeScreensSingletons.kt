/*
 * Holds one shared tip lambda for notice screens, saying opened messages become read.
 */
package com.caldavia.sucha.ui.query2

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

internal object NoticeScreensSingletons {
    internal val readTip: @Composable LazyItemScope.() -> Unit = {
        Q2TipText("该消息由平台运营发布，打开后自动标记为已读；如有疑问可通过「我的 - 在线客服」咨询。")
    }
}
