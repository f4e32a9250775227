/*
 * Renders the amount-details section of an order page into a caller's Column: a header with an
 * accent bar, the goods amount, shipping, an optional discount row, a divider, then the amount
 * actually paid. OrderAmountContent holds one Mall2OrderDetail and is invoked like a function.
 * Every figure passes through mall2Money before display, and the shipping and discount rows switch
 * on whether that formatted text equals "0.00".
 */
package com.caldavia.sucha.ui.mall2

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.caldavia.sucha.core.net.Mall2OrderDetail
import com.caldavia.sucha.ui.mall.MallDivider
import com.caldavia.sucha.ui.mall.MallPrice
import com.caldavia.sucha.ui.mall.SBCyan
import com.caldavia.sucha.ui.mall.SBRed
import com.caldavia.sucha.ui.mall.SBSub
import com.caldavia.sucha.ui.mall.SBText

internal class OrderAmountContent(
    private val order: Mall2OrderDetail,
) {
    /**
     * Rows are emitted in a fixed top-to-bottom order. Each optional row's spacer sits inside its
     * condition, so a hidden row leaves no extra gap.
     */
    @Composable
    operator fun invoke(scope: ColumnScope) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // Small gradient accent bar in front of the section title
            Box(
                Modifier
                    .size(3.dp, 14.dp)
                    .clip(RoundedCornerShape(2.dp))
                    .background(Brush.verticalGradient(listOf(SBCyan, Color.Transparent)))
            )
            Spacer(Modifier.width(8.dp))
            Text("金额明细", color = SBText, fontSize = 17.sp, fontWeight = FontWeight.SemiBold)
        }
        Spacer(Modifier.height(14.dp))
        OrderInfoRow("商品金额", "¥" + mall2Money(order.totalPrice))
        Spacer(Modifier.height(9.dp))
        val shipping = mall2Money(order.shippingAmount)
        // Only a formatted value of exactly "0.00" shows the free-shipping label. Any other value,
        // for example "8.00", is shown as "¥8.00".
        OrderInfoRow("运费", if (shipping == "0.00") "免运费" else "¥" + shipping)
        // A null coupon becomes an empty string so mall2Money always receives a String.
        val coupon = mall2Money(order.couponPrice ?: "")
        // The spacer and discount row appear together only when the formatted coupon is not
        // "0.00". A zero discount leaves the layout as if the row did not exist.
        if (coupon != "0.00") {
            Spacer(Modifier.height(9.dp))
            // The sign is the Unicode minus character, not a hyphen, and the row is tinted with
            // SBRed.
            OrderInfoRow("优惠", "−¥" + coupon, color = SBRed)
        }
        Spacer(Modifier.height(12.dp))
        MallDivider()
        Spacer(Modifier.height(12.dp))
        // Bottom alignment lines up the small 14-size label with the base of the larger price.
        Row(verticalAlignment = Alignment.Bottom) {
            Text("实付款", color = SBSub, fontSize = 14.sp)
            // The weighted spacer pushes the price to the row's right edge.
            Spacer(Modifier.weight(1f))
            // Falls back to the total price when no paid amount is present
            val realPrice = order.realPrice
            MallPrice(
                mall2Money(if (realPrice.isBlank()) order.totalPrice else realPrice),
                Modifier,
                21f,
                SBCyan,
            )
        }
    }
}
