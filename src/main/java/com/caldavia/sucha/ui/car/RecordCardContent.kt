/*
 * Builds a HUD card body as an object of the composable ColumnScope lambda type, so it can be
 * passed wherever such card content is expected.
 */
package com.caldavia.sucha.ui.car

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import com.caldavia.sucha.core.net.CarOrderRecord

/**
 * HUD 卡片内容：显示订单号，车牌号和车架号不为空白时各加一行分隔线和字段行。
 */
internal class RecordCardContent(
    private val row: CarOrderRecord,
) : @Composable (ColumnScope) -> Unit {
    @Composable
    override fun invoke(scope: ColumnScope) {
        CarHudFieldRow("订单号", row.orderSn, truncateValue = true)
        // Each divider comes before its own row, so dividers only sit between shown rows; with
        // both fields blank, only the order row remains.
        if (row.plateNumber.isNotBlank()) {
            CarHudDivider()
            CarHudFieldRow("车牌号", row.plateNumber, truncateValue = true)
        }
        if (row.pvin.isNotBlank()) {
            CarHudDivider()
            CarHudFieldRow("车架号", row.pvin, truncateValue = true)
        }
    }
}
