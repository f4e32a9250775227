/*
 * Renders the order's goods list as rows inside the calling column, or a faint placeholder when
 * the list is empty. Tapping a row reports that row's goodsId to onOpenGoods.
 */
package com.caldavia.sucha.ui.mall2

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.caldavia.sucha.core.net.Mall2OrderDetail
import com.caldavia.sucha.ui.mall.MallDivider
import com.caldavia.sucha.ui.mall.SBFaint

// Body of the goods section card: one row per goods item, separated by dividers.
internal class GoodsSectionContent(
    private val order: Mall2OrderDetail,
    private val onOpenGoods: (Long) -> Unit,
) {
    @Composable
    fun invoke(scope: ColumnScope) {
        if (order.goodsList.isEmpty()) {
            Text("\u6682\u65e0\u5546\u54c1\u4fe1\u606f", color = SBFaint, fontSize = 14.sp)
        } else {
            order.goodsList.forEachIndexed { index, goods ->
                if (index > 0) {
                    Spacer(Modifier.height(12.dp))
                    MallDivider()
                    Spacer(Modifier.height(12.dp))
                }
                // The click lambda captures this iteration's goods, so tapping the second row
                // passes the second item's goodsId.
                OrderGoodsRow(goods, { onOpenGoods(goods.goodsId) })
            }
        }
    }
}
