/*
 * Keeps each fixed block of the defaulter lookup screens as a lambda in one object, so every call
 * site passes the same lambda instance: header, consent and privacy tips, section title,
 * disclaimer and empty state.
 */
package com.caldavia.sucha.ui.query2

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Person
import androidx.compose.runtime.Composable

internal object DefaulterScreensSingletons {
    internal val header: @Composable LazyItemScope.() -> Unit = {
        Q2HeaderCard(
            Icons.Filled.Person,
            "失信人查询",
            "输入姓名/企业名称与证件号，查询公开失信被执行人记录",
            "CREDIT.01"
        )
    }

    /**
     * Consent notice limiting lookups to oneself or authorised parties; it is only displayed as a
     * tip, nothing here enforces it.
     */
    internal val consentTip: @Composable LazyItemScope.() -> Unit = {
        Q2TipText("仅限查询本人或已取得对方明确授权的信息；查询结果属敏感个人信息，请勿传播或用于非法用途。")
    }

    internal val caseListSection: @Composable LazyItemScope.() -> Unit = {
        Q2Section("失信记录", "CASE.LIST")
    }

    internal val disclaimerCallout: @Composable LazyItemScope.() -> Unit = {
        Q2TipText("数据来源：公开失信被执行人名单，仅供参考，不构成任何法律意见；如信息有误，请以执行法院公示为准。")
    }

    /**
     * Empty-state block with a title and a hint to recheck the name and ID number.
     */
    internal val emptyResult: @Composable LazyItemScope.() -> Unit = {
        Q2EmptyBlock(
            "未查询到公开失信记录",
            "未匹配到公开失信被执行信息，请核对姓名与证件号后重试"
        )
    }

    internal val historyPrivacyTip: @Composable LazyItemScope.() -> Unit = {
        Q2TipText("查询记录包含敏感个人信息，仅限本人查看，请勿转发或传播。")
    }
}
