package com.caldavia.sucha.ui.mall

import android.content.Context
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.caldavia.sucha.ui.common.AssetImage
import com.caldavia.sucha.ui.common.TechBackground
import com.caldavia.sucha.ui.common.toast
import com.caldavia.sucha.ui.tech.MonoText
import com.caldavia.sucha.ui.tech.cutCornerShape
import com.caldavia.sucha.ui.theme.BrandGradient
import com.caldavia.sucha.ui.theme.GlassBorder
import com.caldavia.sucha.ui.theme.GlassFill
import com.caldavia.sucha.ui.theme.SuchaBlue
import com.caldavia.sucha.ui.theme.SuchaBlueDeep
import com.caldavia.sucha.ui.theme.SuchaCyan
import com.caldavia.sucha.ui.theme.SuchaDivider
import com.caldavia.sucha.ui.theme.SuchaFieldBg
import com.caldavia.sucha.ui.theme.SuchaGold
import com.caldavia.sucha.ui.theme.SuchaGrayText
import com.caldavia.sucha.ui.theme.SuchaGreen
import com.caldavia.sucha.ui.theme.SuchaHudDim
import com.caldavia.sucha.ui.theme.SuchaOrange
import com.caldavia.sucha.ui.theme.SuchaRed
import com.caldavia.sucha.ui.theme.SuchaSubText
import com.caldavia.sucha.ui.theme.SuchaText
import kotlinx.coroutines.delay

// ===================== Mall colours and brushes (the app's theme tokens under the mall's names) =====================

val SBCyan = SuchaCyan
val SBBlue = SuchaBlue
val SBBlueDeep = SuchaBlueDeep
val SBText = SuchaText
val SBSub = SuchaSubText
val SBFaint = SuchaGrayText
val SBMute = SuchaHudDim
val SBGold = SuchaGold
val SBGreen = SuchaGreen
val SBOrange = SuchaOrange
val SBRed = SuchaRed
val SBRose = Color(0xFFE8457A)

val BrandBrush: Brush = BrandGradient
val GlassField: Color = SuchaFieldBg
val GlassFieldBrush: Brush = Brush.verticalGradient(listOf(Color.White, SuchaFieldBg))
val GlassStroke: Color = GlassBorder

// ===================== Page frame =====================

/** The mall pages' backdrop: the app's tech page background. */
@Composable
fun MallBackdrop() {
    TechBackground(Modifier.fillMaxSize())
}

/** Top bar: back arrow, title over a small mono code, optional trailing content. */
@Composable
fun MallHudTopBar(
    title: String,
    code: String,
    onBack: () -> Unit,
    trailing: (@Composable () -> Unit)? = null,
) {
    Row(
        Modifier.fillMaxWidth().statusBarsPadding().padding(horizontal = 12.dp, vertical = 10.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Box(
            Modifier.size(36.dp).clip(CircleShape).background(GlassFill).border(1.dp, GlassStroke, CircleShape)
                .clickable(onClick = onBack),
            contentAlignment = Alignment.Center,
        ) { Text("‹", color = SBText, fontSize = 22.sp) }
        Spacer(Modifier.width(12.dp))
        Column(Modifier.weight(1f)) {
            Text(title, color = SBText, fontSize = 18.sp, fontWeight = FontWeight.SemiBold)
            if (code.isNotBlank()) MonoText(code, SBCyan.copy(alpha = 0.6f), 9.5f, FontWeight.Medium, letterSpacing = 1.2f)
        }
        if (trailing != null) trailing()
    }
}

/** Bottom action bar pinned above the navigation bar. */
@Composable
fun MallBottomBar(content: @Composable RowScope.() -> Unit) {
    Row(
        Modifier.fillMaxWidth().background(Color.White).navigationBarsPadding().padding(horizontal = 18.dp, vertical = 12.dp),
        verticalAlignment = Alignment.CenterVertically,
        content = content,
    )
}

@Composable
fun MallLoading(text: String) {
    Column(Modifier.fillMaxSize(), horizontalAlignment = Alignment.CenterHorizontally, verticalArrangement = androidx.compose.foundation.layout.Arrangement.Center) {
        CircularProgressIndicator(color = SBCyan, strokeWidth = 2.dp, modifier = Modifier.size(28.dp))
        Spacer(Modifier.height(12.dp))
        Text(text, color = SBFaint, fontSize = 13.sp)
    }
}

/** Empty or failed state: icon, title, hint and an optional action. */
@Composable
fun MallEmpty(
    title: String,
    sub: String,
    icon: String,
    actionText: String? = null,
    onAction: (() -> Unit)? = null,
) {
    Column(
        Modifier.fillMaxSize().padding(32.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = androidx.compose.foundation.layout.Arrangement.Center,
    ) {
        AssetImage(icon, Modifier.size(72.dp))
        Spacer(Modifier.height(14.dp))
        Text(title, color = SBText, fontSize = 16.sp, fontWeight = FontWeight.SemiBold, textAlign = TextAlign.Center)
        Spacer(Modifier.height(6.dp))
        Text(sub, color = SBFaint, fontSize = 13.sp, textAlign = TextAlign.Center)
        if (actionText != null && onAction != null) {
            Spacer(Modifier.height(18.dp))
            MallNeonButton(actionText, Modifier.width(160.dp), onClick = onAction)
        }
    }
}

// ===================== Entrance animations =====================

/** Fades and lifts its content in, laid out one under another, later for a larger index. */
@Composable
fun MallEnter(index: Int, content: @Composable () -> Unit) {
    val progress = remember { Animatable(0f) }
    LaunchedEffect(Unit) {
        delay((index.coerceIn(0, 8) * 40).toLong())
        progress.animateTo(1f, tween(260))
    }
    Column(Modifier.graphicsLayer { alpha = progress.value; translationY = (1f - progress.value) * 24f }) { content() }
}

/** A list card's entrance. */
@Composable
fun MallCardEnter(index: Int, content: @Composable () -> Unit) = MallEnter(index, content)

/** A list row sliding in from the side. */
@Composable
fun SlideInReveal(index: Int, content: @Composable () -> Unit) {
    val progress = remember { Animatable(0f) }
    LaunchedEffect(Unit) {
        delay((index.coerceIn(0, 8) * 40).toLong())
        progress.animateTo(1f, tween(260))
    }
    Box(Modifier.graphicsLayer { alpha = progress.value; translationX = (1f - progress.value) * 40f }) { content() }
}

// ===================== Cards =====================

/**
 * The mall's card: white glass fill in [shape], a thin accent border, a soft accent shadow of
 * [elevation] (stronger with [glow] or [highlight]); [notch] cuts the top-right corner.
 */
@Composable
fun MallHudCard(
    modifier: Modifier = Modifier,
    shape: Shape = RoundedCornerShape(18.dp),
    accent: Color = SBCyan,
    padding: Dp = 16.dp,
    elevation: Dp = 12.dp,
    glow: Boolean = false,
    innerGlow: Boolean = false,
    highlight: Boolean = false,
    notch: Dp = 0.dp,
    onClick: (() -> Unit)? = null,
    content: @Composable ColumnScope.() -> Unit,
) {
    val cardShape = if (notch > 0.dp) cutCornerShape(18.dp, notch / 2) else shape
    val strong = glow || innerGlow || highlight
    Column(
        modifier
            .fillMaxWidth()
            .shadow(elevation, cardShape, ambientColor = accent.copy(alpha = if (strong) 0.35f else 0.18f), spotColor = accent.copy(alpha = 0.2f))
            .clip(cardShape)
            .background(if (innerGlow) Brush.verticalGradient(listOf(Color.White, accent.copy(alpha = 0.06f))) else Brush.verticalGradient(listOf(Color.White, Color.White)))
            .border(1.dp, accent.copy(alpha = if (strong) 0.35f else 0.18f), cardShape)
            .then(if (onClick != null) Modifier.clickable(onClick = onClick) else Modifier)
            .padding(padding),
        content = content,
    )
}

/** A titled section card: accent bar, emoji (may be blank) and title, then the content. */
@Composable
fun MallSectionCard(emoji: String, title: String, content: @Composable ColumnScope.() -> Unit) {
    MallHudCard(Modifier.padding(horizontal = 18.dp, vertical = 6.dp), RoundedCornerShape(18.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Box(Modifier.size(3.dp, 14.dp).clip(RoundedCornerShape(2.dp)).background(Brush.verticalGradient(listOf(SBCyan, Color.Transparent))))
            Spacer(Modifier.width(8.dp))
            if (emoji.isNotBlank()) Text("$emoji ", fontSize = 15.sp)
            Text(title, color = SBText, fontSize = 16.sp, fontWeight = FontWeight.SemiBold)
        }
        Spacer(Modifier.height(12.dp))
        content()
    }
}

@Composable
fun MallDivider() {
    Box(Modifier.fillMaxWidth().height(0.8.dp).background(SuchaDivider))
}

// ===================== Buttons, tags, prices =====================

@Composable
fun MallNeonButton(
    text: String,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    brush: Brush = BrandBrush,
    onClick: () -> Unit,
) {
    val shape = cutCornerShape(12.dp, 4.dp)
    Box(
        modifier.height(46.dp).alpha(if (enabled) 1f else 0.5f).clip(shape).background(brush)
            .clickable(enabled = enabled, onClick = onClick),
        contentAlignment = Alignment.Center,
    ) { Text(text, color = Color.White, fontSize = 15.sp, fontWeight = FontWeight.SemiBold) }
}

@Composable
fun MallOutlineButton(
    text: String,
    modifier: Modifier = Modifier,
    color: Color = SBCyan,
    enabled: Boolean = true,
    onClick: () -> Unit,
) {
    val shape = cutCornerShape(12.dp, 4.dp)
    Box(
        modifier.height(46.dp).alpha(if (enabled) 1f else 0.5f).clip(shape).background(Color.White)
            .border(1.dp, color.copy(alpha = 0.6f), shape).clickable(enabled = enabled, onClick = onClick),
        contentAlignment = Alignment.Center,
    ) { Text(text, color = color, fontSize = 15.sp, fontWeight = FontWeight.Medium) }
}

/** A small pill button; [active] fills it with the accent. */
@Composable
fun MallTextPill(text: String, active: Boolean = false, onClick: () -> Unit) {
    val shape = RoundedCornerShape(50)
    Box(
        Modifier.clip(shape).background(if (active) SBCyan.copy(alpha = 0.14f) else GlassField)
            .border(1.dp, SBCyan.copy(alpha = if (active) 0.55f else 0.25f), shape)
            .clickable(onClick = onClick).padding(horizontal = 14.dp, vertical = 6.dp),
        contentAlignment = Alignment.Center,
    ) { Text(text, color = SBCyan, fontSize = 13.sp, fontWeight = FontWeight.Medium) }
}

@Composable
fun MallTag(text: String, color: Color = SBSub) {
    Box(
        Modifier.clip(RoundedCornerShape(6.dp)).background(color.copy(alpha = 0.08f)).padding(horizontal = 8.dp, vertical = 3.dp),
    ) { Text(text, color = color, fontSize = 11.5.sp) }
}

/** A small outlined status tag in [color]. */
@Composable
fun NeonPriceTag(text: String, color: Color) {
    val shape = cutCornerShape(6.dp, 2.dp)
    Box(
        Modifier.clip(shape).background(color.copy(alpha = 0.10f)).border(1.dp, color.copy(alpha = 0.45f), shape)
            .padding(horizontal = 8.dp, vertical = 3.dp),
    ) { Text(text, color = color, fontSize = 11.sp, fontWeight = FontWeight.SemiBold) }
}

/** A price string shown as ¥value. */
@Composable
fun MallPrice(value: String, modifier: Modifier = Modifier, fontSize: Float = 16f, color: Color = SBCyan) {
    Row(modifier, verticalAlignment = Alignment.Bottom) {
        Text("¥", color = color, fontSize = (fontSize * 0.65f).sp, fontWeight = FontWeight.SemiBold)
        Text(value, color = color, fontSize = fontSize.sp, fontWeight = FontWeight.Bold, fontFamily = FontFamily.Monospace)
    }
}

/** A price that counts to [value] when it changes, shown with two decimals. */
@Composable
fun MallAnimatedPrice(value: Float, fontSize: Float, color: Color) {
    val shown by animateFloatAsState(value, tween(400), label = "mallPrice")
    MallPrice("%.2f".format(shown), fontSize = fontSize, color = color)
}

/** A goods picture (URL or asset path) in a rounded square. */
@Composable
fun MallThumb(url: String, size: Dp) {
    Box(Modifier.size(size).clip(RoundedCornerShape(12.dp)).background(GlassField)) {
        if (url.isNotBlank()) AssetImage(url, Modifier.fillMaxSize(), contentScale = ContentScale.Crop)
    }
}

@Composable
fun MallGlassIconButton(icon: String, onClick: () -> Unit) {
    Box(
        Modifier.size(36.dp).clip(CircleShape).background(GlassFill).border(1.dp, GlassStroke, CircleShape).clickable(onClick = onClick),
        contentAlignment = Alignment.Center,
    ) { AssetImage(icon, Modifier.size(20.dp)) }
}

// ===================== Toast =====================

enum class MallToastKind { Success, Error }

/** The mall's short messages. */
object MallToast {
    fun show(context: Context, msg: String, kind: MallToastKind) = toast(context, msg)
}

// ===================== Order confirmation and addresses =====================

/** A titled panel with a small mono code beside the title. */
@Composable
fun MallShardPanel(
    title: String,
    code: String,
    modifier: Modifier = Modifier,
    pad: Dp = 16.dp,
    content: @Composable ColumnScope.() -> Unit,
) {
    MallHudCard(modifier.padding(vertical = 6.dp), RoundedCornerShape(18.dp), padding = pad) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(title, color = SBText, fontSize = 16.sp, fontWeight = FontWeight.SemiBold)
            Spacer(Modifier.width(8.dp))
            MonoText(code, SBCyan.copy(alpha = 0.5f), 9f, FontWeight.Medium, letterSpacing = 1f)
        }
        Spacer(Modifier.height(10.dp))
        content()
    }
}

/** A tappable row: its content, then a chevron. */
@Composable
fun MallCtaRow(onClick: () -> Unit, content: @Composable () -> Unit) {
    Row(Modifier.fillMaxWidth().clickable(onClick = onClick).padding(vertical = 4.dp), verticalAlignment = Alignment.CenterVertically) {
        Box(Modifier.weight(1f)) { content() }
        Text("›", color = SBFaint, fontSize = 20.sp)
    }
}

/** The goods of the order being confirmed ([MallDraft]), each at the price this buyer pays. */
@Composable
fun MallOrderProductRows() {
    MallShardPanel("订单商品", "ITEMS.${MallDraft.items.size}", Modifier.fillMaxWidth()) {
        MallDraft.items.forEachIndexed { i, item ->
            if (i > 0) Spacer(Modifier.height(10.dp))
            Row(verticalAlignment = Alignment.CenterVertically) {
                MallThumb(item.pic, 56.dp)
                Spacer(Modifier.width(12.dp))
                Column(Modifier.weight(1f)) {
                    Text(item.goodsName, color = SBText, fontSize = 14.sp, maxLines = 2)
                    if (item.skuName.isNotBlank()) Text(item.skuName, color = SBFaint, fontSize = 11.5.sp)
                }
                Column(horizontalAlignment = Alignment.End) {
                    MallPrice(item.effectivePrice(), fontSize = 14f)
                    Text("×${item.quantity}", color = SBFaint, fontSize = 11.sp)
                }
            }
        }
    }
}

/** Payment method: Alipay ("1"); WeChat Pay ("2") is shown but not open here. */
@Composable
fun PaySelectPanel(onPayTypeChange: (String) -> Unit) {
    val context = androidx.compose.ui.platform.LocalContext.current
    var payType by androidx.compose.runtime.remember { androidx.compose.runtime.mutableStateOf("1") }
    MallShardPanel("支付方式", "PAY.CHANNEL", Modifier.fillMaxWidth()) {
        PayRow("支付宝", "支", Color(0xFF1677FF), payType == "1", available = true) { payType = "1"; onPayTypeChange("1") }
        Spacer(Modifier.height(10.dp))
        PayRow("微信支付", "微", Color(0xFF0F9D76), payType == "2", available = false) {
            toast(context, "微信支付需接入微信 SDK，请用支付宝")
        }
    }
}

/** Invoice and coupon rows of the order being confirmed. */
@Composable
fun InvoiceCouponPanel(onCouponPick: () -> Unit) {
    MallShardPanel("发票与优惠", "EXTRA.INFO", Modifier.fillMaxWidth()) {
        Row { Text("发票", color = SBSub, fontSize = 14.sp); Spacer(Modifier.weight(1f)); Text("下单后可在「电子发票」申请", color = SBFaint, fontSize = 12.sp) }
        Spacer(Modifier.height(10.dp))
        MallCtaRow(onClick = onCouponPick) {
            Row { Text("优惠券", color = SBSub, fontSize = 14.sp); Spacer(Modifier.weight(1f)); Text("暂无可用", color = SBFaint, fontSize = 12.sp) }
        }
    }
}

/** The amounts of the order being confirmed. */
@Composable
fun PriceDetailRows() {
    MallHudCard(Modifier.padding(vertical = 6.dp), RoundedCornerShape(18.dp), glow = true) {
        with(MallFlowHudCardContent) { invoke() }
    }
}

/** One address card: name, phone, address, default tag; picks it on tap when [onPick] is given. */
@Composable
fun MallHudAddress(
    name: String,
    phone: String,
    addr: String,
    isDefault: Boolean,
    onPick: (() -> Unit)? = null,
    onEdit: () -> Unit,
    onDel: () -> Unit,
) {
    MallHudCard(shape = RoundedCornerShape(18.dp), onClick = onPick) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(name, color = SBText, fontSize = 15.sp, fontWeight = FontWeight.SemiBold)
            Spacer(Modifier.width(10.dp))
            MonoText(phone, SBSub, 11f)
            Spacer(Modifier.weight(1f))
            if (isDefault) NeonPriceTag("默认", SBGold)
        }
        Spacer(Modifier.height(6.dp))
        Text(addr, color = SBSub, fontSize = 13.sp)
        Spacer(Modifier.height(10.dp))
        MallDivider()
        Spacer(Modifier.height(8.dp))
        Row {
            Spacer(Modifier.weight(1f))
            MallTextPill("编辑", onClick = onEdit)
            Spacer(Modifier.width(8.dp))
            MallTextPill("删除", onClick = onDel)
        }
    }
}
