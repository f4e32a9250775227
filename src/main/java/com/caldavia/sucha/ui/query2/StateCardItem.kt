/*
 * Wraps the success content in a highlighted card with a green accent and 18dp corners, passing
 * all four arguments through unchanged and in the same order.
 */
package com.caldavia.sucha.ui.query2

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.caldavia.sucha.ui.common.SuchaCard
import com.caldavia.sucha.ui.theme.SuchaGreen

/**
 * 查询结果页中的"状态卡"项：绿色光晕卡片包住 [StateCardContent]。
 */
@Composable
internal fun StateCardItem(phone: String, state: String, stateColor: Color, queryTime: String) =
    SuchaCard(accent = SuchaGreen, radius = 18.dp, highlight = true) {
        StateCardContent(phone, state, stateColor, queryTime)
    }
