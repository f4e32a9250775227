package com.caldavia.sucha.ui.mall

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.caldavia.sucha.core.net.UserAddressItem
import com.caldavia.sucha.ui.tech.MonoText
import com.caldavia.sucha.ui.tech.cutCornerShape

// Address card: name, phone, address text, default tag and an edit pill inside a HUD card.
@Composable
private fun AddressCard(
    address: UserAddressItem,
    onClick: () -> Unit,
    onEdit: () -> Unit,
) {
    MallHudCard(
        modifier = Modifier.padding(horizontal = 18.dp, vertical = 6.dp),
        shape = RoundedCornerShape(20.dp),
        bevel = 16.dp,
        glow = true,
        onClick = onClick,
    ) {
        Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            // Clip and border use the same cut-corner shape, so the outline follows the cut
            // corners.
            Box(
                modifier = Modifier
                    .size(38.dp)
                    .clip(cutCornerShape(10.dp, 3.dp))
                    .background(GlassFillSoft)
                    .border(1.dp, Color(0x400A84FF), cutCornerShape(10.dp, 3.dp)),
                contentAlignment = Alignment.Center,
            ) { Text("址", color = SBCyan, fontSize = 15.sp, fontWeight = FontWeight.SemiBold) }
            Spacer(Modifier.width(12.dp))
            // The weight gives this column only the width left after the icon and the tag. Long
            // names or addresses wrap instead of pushing the default tag off the card.
            Column(modifier = Modifier.weight(1f)) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text(address.name, color = SBText, fontSize = 15.sp, fontWeight = FontWeight.SemiBold,
                        lineHeight = 21.sp)
                    Spacer(Modifier.width(10.dp))
                    MonoText(address.tel, SBSub, 11f, FontWeight.Normal, letterSpacing = 0.5f)
                }
                Spacer(Modifier.height(6.dp))
                // The two parts are joined with no separator, so any spacing must already be in
                // the data. The text wraps over as many lines as it needs.
                Text(address.address + address.addressDetail,
                    color = SBSub, fontSize = 13.sp, lineHeight = 19.sp)
            }
            // The spacer sits inside the condition, so non-default addresses get no trailing gap.
            if (address.isDefaultAddress) {
                Spacer(Modifier.width(8.dp)); NeonPriceTag("默认", SBGold)
            }
        }
        Spacer(Modifier.height(12.dp)); MallDivider(); Spacer(Modifier.height(10.dp))
        Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            // This weighted spacer pushes the edit pill to the right edge.
            Spacer(Modifier.weight(1f))
            // Editing has its own callback, separate from the card's onClick.
            MallTextPill("编辑", onClick = { onEdit() })
        }
    }
}
