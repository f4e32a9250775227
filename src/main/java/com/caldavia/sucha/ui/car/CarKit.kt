package com.caldavia.sucha.ui.car

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.caldavia.sucha.core.net.CarOrderRecord
import com.caldavia.sucha.core.net.CarPriceData
import com.caldavia.sucha.ui.query.HudCard
import com.caldavia.sucha.ui.query.HudEmptyState
import com.caldavia.sucha.ui.query.HudIconCore
import com.caldavia.sucha.ui.query.HudInputPill
import com.caldavia.sucha.ui.query.HudLoading
import com.caldavia.sucha.ui.query.HudPrimaryButton
import com.caldavia.sucha.ui.query.HudQueryHeader
import com.caldavia.sucha.ui.query.HudSectionTitle
import com.caldavia.sucha.ui.query.HudStatePill
import com.caldavia.sucha.ui.tech.cutCornerShape
import com.caldavia.sucha.ui.theme.SuchaCyan
import com.caldavia.sucha.ui.theme.SuchaGold
import com.caldavia.sucha.ui.theme.SuchaGrayText
import com.caldavia.sucha.ui.theme.SuchaSubText
import com.caldavia.sucha.ui.theme.SuchaText

/** The car screens' HUD kit: thin wrappers over the query HUD kit in the call forms the car screens use. */

@Composable
fun CarHudHeader(title: String, subtitle: String, onBack: () -> Unit) =
    HudQueryHeader(title = title, subtitle = subtitle, onBack = onBack)

@Composable
fun CarHudHeader(zhTitle: String, enTitle: String, status: String, onBack: () -> Unit) =
    HudQueryHeader(title = zhTitle, english = enTitle, subtitle = status, onBack = onBack)

/** A card with an optional code line on top (code / eyebrow / tag name the same line). */
@Composable
fun CarHudCard(
    modifier: Modifier = Modifier,
    code: String? = null,
    eyebrow: String? = null,
    tag: String? = null,
    accent: Color = SuchaCyan,
    padding: Dp = 16.dp,
    contentPadding: Dp = padding,
    cut: Dp = 0.dp,
    brackets: Boolean = false,
    glow: Boolean = false,
    showBorderLight: Boolean = false,
    showCorners: Boolean = false,
    showDots: Boolean = false,
    scanLine: Boolean = false,
    content: @Composable ColumnScope.() -> Unit,
) = HudCard(
    modifier = modifier,
    label = code ?: eyebrow ?: tag,
    accent = accent,
    padding = contentPadding,
    elevation = if (glow) 12.dp else 8.dp,
    content = content,
)

@Composable
fun CarHudInner(content: @Composable ColumnScope.() -> Unit) {
    val shape = cutCornerShape(12.dp, 6.dp)
    Column(
        Modifier.fillMaxWidth().background(SuchaCyan.copy(alpha = 0.05f), shape)
            .border(0.6.dp, SuchaCyan.copy(alpha = 0.16f), shape).padding(12.dp),
        content = content,
    )
}

@Composable
fun CarHudIconCore(asset: String, size: Dp = 48.dp) = HudIconCore(asset, size = size, iconSize = size / 2)

@Composable
fun CarHudStatePill(text: String, statusColor: Color = SuchaCyan, pulse: Boolean = true) =
    HudStatePill(text, statusColor, pulse = pulse)

@Composable
fun CarHudSectionTitle(zh: String, en: String, trailing: (@Composable () -> Unit)? = null) =
    HudSectionTitle(zh, en, trailing)

@Composable
fun CarHudLoading(text: String, modifier: Modifier = Modifier) = HudLoading(text, modifier)

@Composable
fun CarHudEmptyState(title: String, message: String, icon: String, modifier: Modifier = Modifier) =
    HudEmptyState(title, message, icon, modifier)

@Composable
fun CarHudButton(label: String, modifier: Modifier = Modifier, enabled: Boolean = true, onClick: () -> Unit) =
    HudPrimaryButton(label, modifier, enabled = enabled, onClick = onClick)

/** A labelled one-line field. */
@Composable
fun CarHudInput(label: String, value: String, hint: String, onValueChange: (String) -> Unit, singleLine: Boolean = true) {
    Column(Modifier.fillMaxWidth()) {
        Text(label, color = SuchaSubText, fontSize = 12.sp)
        Spacer(Modifier.height(6.dp))
        HudInputPill(value = value, onValueChange = onValueChange, hint = hint, modifier = Modifier.fillMaxWidth())
    }
}

/** A number in the monospace readout face. */
@Composable
fun CarHudReadout(
    text: String,
    color: Color = SuchaCyan,
    size: Float = 20f,
    sizeSp: Float = size,
    bold: Boolean = true,
    animated: Boolean = false,
) {
    Text(text, color = color, fontSize = sizeSp.sp, fontFamily = FontFamily.Monospace,
        fontWeight = if (bold) FontWeight.Bold else FontWeight.Normal)
}

@Composable
fun CarHudDivider() {
    Spacer(Modifier.fillMaxWidth().padding(vertical = 6.dp).height(0.6.dp).background(SuchaCyan.copy(alpha = 0.12f)))
}

@Composable
fun CarHudFieldRow(label: String, value: String, truncateValue: Boolean = false) {
    Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        Text(label, color = SuchaSubText, fontSize = 12.sp)
        Spacer(Modifier.width(12.dp))
        Text(
            value, color = SuchaText, fontSize = 13.sp, modifier = Modifier.weight(1f),
            maxLines = if (truncateValue) 1 else Int.MAX_VALUE, overflow = TextOverflow.Ellipsis,
        )
    }
}

/** Order number, plate and VIN of a record; blank plate or VIN rows are left out. */
@Composable
fun CarRecordInfoGrid(row: CarOrderRecord) {
    CarHudFieldRow("订单号", row.orderSn, truncateValue = true)
    if (row.plateNumber.isNotBlank()) { CarHudDivider(); CarHudFieldRow("车牌号", row.plateNumber, truncateValue = true) }
    if (row.pvin.isNotBlank()) { CarHudDivider(); CarHudFieldRow("车架号", row.pvin, truncateValue = true) }
    if (row.addTime.isNotBlank()) { CarHudDivider(); CarHudFieldRow("下单时间", row.addTime) }
}

/** The price panel: this tier's price and the next tier's; dashes until the price has loaded. */
@Composable
fun CarFeePanel(price: CarPriceData?) {
    CarHudCard(code = "FEE.01  PRICE") {
        Row(verticalAlignment = Alignment.Bottom) {
            Text("￥", color = SuchaGold, fontSize = 14.sp, fontWeight = FontWeight.Bold)
            CarHudReadout(price?.price?.ifBlank { null } ?: "-", color = SuchaGold, size = 26f)
            Text(" /次", color = SuchaSubText, fontSize = 12.sp)
        }
        val next = price?.nextPrice.orEmpty()
        if (next.isNotBlank() && next != price?.price) {
            Spacer(Modifier.height(6.dp))
            Text("升级会员价 ￥$next/次", color = SuchaGrayText, fontSize = 12.sp)
        }
    }
}

/** Entrance animation progress, 0 → 1 once when first composed. */
@Composable
fun rememberCarEntrance(): Animatable<Float, *> {
    val progress = remember { Animatable(0f) }
    LaunchedEffect(Unit) { progress.animateTo(1f, tween(420)) }
    return progress
}

/** Fades in and slides up by [offset] px as [entrance] runs. */
fun Modifier.carEntrance(entrance: Animatable<Float, *>, offset: Float = 36f): Modifier = graphicsLayer {
    alpha = entrance.value
    translationY = (1f - entrance.value) * offset
}
