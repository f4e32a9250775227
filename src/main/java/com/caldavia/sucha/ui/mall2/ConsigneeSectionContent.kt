/*
 * Renders the consignee details of a Mall2OrderDetail as children of whichever column calls
 * invoke. It shows either one faint placeholder line or a name-and-phone row above the address.
 */
package com.caldavia.sucha.ui.mall2

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.caldavia.sucha.core.net.Mall2OrderDetail
import com.caldavia.sucha.ui.mall.SBFaint
import com.caldavia.sucha.ui.mall.SBSub
import com.caldavia.sucha.ui.mall.SBText
import com.caldavia.sucha.ui.tech.MonoText

// Body of the consignee section card: name and phone on one row, address below.
internal class ConsigneeSectionContent(
    private val order: Mall2OrderDetail,
) {
    @Composable
    fun invoke(scope: ColumnScope) {
        // The placeholder appears only when both the name and the address are blank. A blank name
        // with an address present still takes the full branch and shows a fallback name instead.
        if (order.consigneeName.isBlank() && order.fullAddress.isBlank()) {
            Text("\u6682\u65e0\u6536\u8d27\u4fe1\u606f", color = SBFaint, fontSize = 14.sp)
        } else {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(
                    text = order.consigneeName.ifBlank { "\u6536\u8d27\u4eba" },
                    color = SBText,
                    fontSize = 15.sp,
                    fontWeight = FontWeight.SemiBold,
                    lineHeight = 21.sp,
                )
                Spacer(Modifier.width(10.dp))
                // The phone number is passed through as-is, with no blank fallback. It is drawn in
                // the monospace style at size 11 with 0.5 letter spacing.
                MonoText(order.mobile, SBSub, 11f, FontWeight.Normal, letterSpacing = 0.5f)
            }
            Spacer(Modifier.height(6.dp))
            // A blank address falls back to a fixed placeholder string, so this line is always
            // emitted in the full branch.
            Text(
                text = order.fullAddress.ifBlank { "\u2014" },
                color = SBSub,
                fontSize = 13.sp,
                lineHeight = 19.sp,
            )
        }
    }
}
