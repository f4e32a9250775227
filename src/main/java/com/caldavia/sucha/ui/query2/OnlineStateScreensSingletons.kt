/*
 * Holds shared lambdas for the online-state screens: a history footer tip, a result section header
 * with code ONLINE.RESULT, and a result footer tip citing carrier data.
 */
package com.caldavia.sucha.ui.query2

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

internal object OnlineStateScreensSingletons {
    internal val historyFooter: @Composable LazyItemScope.() -> Unit = {
        Q2TipText("在网状态数据由运营商提供，查询结果仅供参考；点击记录可查看完整结果。")
    }

    internal val resultHeader: @Composable LazyItemScope.() -> Unit = {
        Q2Section("手机在网状态查询结果", "ONLINE.RESULT")
    }

    internal val resultFooter: @Composable LazyItemScope.() -> Unit = {
        Q2TipText("在网状态查询结果由运营商数据提供，仅供参考；如号码状态异常，请联系运营商核实。")
    }
}
