/*
 * Holds fixed LazyItemScope content lambdas for the all-features list: a header built from an
 * icon, title, subtitle and code, and a tip explaining the upstream-error label.
 */
package com.caldavia.sucha.ui.query2

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.List
import androidx.compose.runtime.Composable

internal object AllFeaturesScreenSingletons {
    /**
     * Code string passed as the last argument to Q2HeaderCard.
     */
    private const val Q2CodeAll = "ALL.01"
    private const val TipText =
        "「上游异常」表示后端接口存在但当前返回业务错误（查询失败），稍后自动恢复，无需更新 App。"

    internal val hero: @Composable LazyItemScope.() -> Unit = {
        Q2HeaderCard(
            Icons.Filled.List,
            "全部功能",
            "速查定位全部查询与工具入口，点击直达",
            Q2CodeAll
        )
    }

    internal val upstreamErrorTip: @Composable LazyItemScope.() -> Unit = {
        Q2TipText(TipText)
    }
}
