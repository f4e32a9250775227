package com.caldavia.sucha.ui.query2

import android.text.Html
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.caldavia.sucha.ui.common.StatusBarAppearance
import com.caldavia.sucha.ui.common.SuchaCard
import com.caldavia.sucha.ui.common.TechBackground
import com.caldavia.sucha.ui.theme.SuchaCyan
import com.caldavia.sucha.ui.theme.SuchaCyanDeep
import com.caldavia.sucha.ui.theme.SuchaCyanSoft
import com.caldavia.sucha.ui.theme.SuchaDivider
import com.caldavia.sucha.ui.theme.SuchaFieldBg
import com.caldavia.sucha.ui.theme.SuchaGold
import com.caldavia.sucha.ui.theme.SuchaGrayText
import com.caldavia.sucha.ui.theme.SuchaGreen
import com.caldavia.sucha.ui.theme.SuchaOrangeHot
import com.caldavia.sucha.ui.theme.SuchaRed
import com.caldavia.sucha.ui.theme.SuchaSubText
import com.caldavia.sucha.ui.theme.SuchaText
import java.text.SimpleDateFormat
import java.util.Locale

// The query2 pages' kit: a page scaffold with title bar, section titles, chips, cards for the
// loading / empty / error / unavailable states, a labelled text field and the field table.

/** The query2 palette. */
object Q2 {
    val Blue = SuchaCyan
    val Blue0 = SuchaCyanSoft
    val Red1 = SuchaRed
    val Red0 = Color(0xFFFFE4E8)
    val S1 = SuchaGrayText
    val S2 = SuchaText
    val S3 = SuchaSubText
    val Card = Color(0xFFFBFDFF)
    val Card2 = Color(0x330A84FF)
}

/** What a product header says its page is. */
enum class Q2Tier(val label: String) { QUERY("查询") }

/** Page scaffold: backdrop, title bar with back arrow and [actions], then [content]. */
@Composable
fun Q2Scaffold(
    title: String,
    onBack: () -> Unit,
    actions: @Composable RowScope.() -> Unit = {},
    content: @Composable BoxScope.() -> Unit,
) {
    StatusBarAppearance(true)
    Box(Modifier.fillMaxSize()) {
        TechBackground()
        Column(Modifier.fillMaxSize()) {
            Row(
                Modifier.fillMaxWidth().statusBarsPadding().height(52.dp).padding(start = 6.dp, end = 14.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Box(Modifier.size(40.dp).clip(CircleShape).clickable(onClick = onBack), contentAlignment = Alignment.Center) {
                    Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "返回", tint = SuchaText)
                }
                Text(title, color = SuchaText, fontSize = 17.sp, fontWeight = FontWeight.SemiBold, modifier = Modifier.weight(1f))
                actions()
            }
            Box(Modifier.fillMaxWidth().weight(1f), content = content)
        }
    }
}

/** A text action in the title bar. */
@Composable
fun Q2TopBarAction(text: String, onClick: () -> Unit) {
    Text(
        text, color = SuchaCyan, fontSize = 13.sp, fontWeight = FontWeight.SemiBold,
        modifier = Modifier.clip(RoundedCornerShape(50)).clickable(onClick = onClick).padding(horizontal = 8.dp, vertical = 6.dp),
    )
}

/** Section title with its monospace code. */
@Composable
fun Q2Section(title: String, code: String) {
    Row(Modifier.fillMaxWidth().padding(top = 4.dp), verticalAlignment = Alignment.CenterVertically) {
        Box(Modifier.size(width = 3.dp, height = 13.dp).clip(RoundedCornerShape(2.dp)).background(SuchaCyan))
        Spacer(Modifier.width(8.dp))
        Text(title, color = SuchaText, fontSize = 14.sp, fontWeight = FontWeight.SemiBold)
        Spacer(Modifier.weight(1f))
        Text(code, color = SuchaGrayText, fontSize = 9.5.sp, fontFamily = FontFamily.Monospace, letterSpacing = 1.sp)
    }
}

/** Small coloured chip. */
@Composable
fun Q2Chip(text: String, color: Color) {
    Text(
        text, color = color, fontSize = 10.5.sp, fontWeight = FontWeight.SemiBold,
        modifier = Modifier
            .clip(RoundedCornerShape(50))
            .background(color.copy(alpha = 0.10f))
            .border(0.7.dp, color.copy(alpha = 0.35f), RoundedCornerShape(50))
            .padding(horizontal = 8.dp, vertical = 2.dp),
    )
}

/** A chip of a single-choice group. */
@Composable
fun Q2ChoiceChip(label: String, selected: Boolean, onClick: () -> Unit) {
    Text(
        label, color = if (selected) SuchaCyanDeep else SuchaSubText, fontSize = 13.sp,
        fontWeight = if (selected) FontWeight.SemiBold else FontWeight.Normal,
        modifier = Modifier
            .clip(RoundedCornerShape(50))
            .background(if (selected) SuchaCyanSoft else Color.Transparent)
            .border(if (selected) 1.dp else 0.7.dp, if (selected) SuchaCyan else SuchaDivider, RoundedCornerShape(50))
            .clickable(onClick = onClick)
            .padding(horizontal = 16.dp, vertical = 7.dp),
    )
}

/** Label on a coloured ground. */
@Composable
fun Q2CardLabel(text: String, background: Color, textColor: Color) {
    Text(
        text, color = textColor, fontSize = 11.sp, fontWeight = FontWeight.SemiBold,
        modifier = Modifier.clip(RoundedCornerShape(6.dp)).background(background).padding(horizontal = 8.dp, vertical = 3.dp),
    )
}

/** A grey line of secondary text. */
@Composable
fun Q2CardSublabel(text: String) {
    Text(text, color = SuchaGrayText, fontSize = 12.sp, lineHeight = 17.sp)
}

/** A grey tip paragraph. */
@Composable
fun Q2TipText(text: String) {
    Text(text, color = SuchaGrayText, fontSize = 11.sp, lineHeight = 16.sp, modifier = Modifier.padding(horizontal = 4.dp))
}

/** A tinted note box. */
@Composable
fun Q2Callout(text: String, accent: Color = SuchaCyan) {
    Text(
        text, color = SuchaSubText, fontSize = 12.sp, lineHeight = 17.sp,
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(12.dp))
            .background(accent.copy(alpha = 0.08f))
            .border(0.7.dp, accent.copy(alpha = 0.3f), RoundedCornerShape(12.dp))
            .padding(horizontal = 12.dp, vertical = 10.dp),
    )
}

/** The note under defaulter results: where the data comes from. */
@Composable
fun LazyItemScope.Q2DisclaimerCallout() = DefaulterScreensSingletons.disclaimerCallout(this)

/** Page header card: an icon, a title, a line of description and a code. */
@Composable
fun Q2HeaderCard(icon: ImageVector, title: String, desc: String, code: String) {
    SuchaCard(accent = SuchaCyan) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Box(
                Modifier.size(44.dp).clip(RoundedCornerShape(14.dp)).background(Brush.linearGradient(listOf(SuchaCyanSoft, Color(0xFFD8E9FF)))),
                contentAlignment = Alignment.Center,
            ) { Icon(icon, null, Modifier.size(22.dp), tint = SuchaCyanDeep) }
            Spacer(Modifier.width(12.dp))
            Column(Modifier.weight(1f)) {
                Text(title, color = SuchaText, fontSize = 16.sp, fontWeight = FontWeight.Bold)
                Spacer(Modifier.height(3.dp))
                Text(desc, color = SuchaSubText, fontSize = 12.sp, lineHeight = 17.sp)
            }
            Text(code, color = SuchaGrayText, fontSize = 9.sp, fontFamily = FontFamily.Monospace)
        }
    }
}

/** Header of a product page: title, description, product code and its tier. */
@Composable
fun Q2ProductHeader(title: String, desc: String, code: String, tier: Q2Tier) {
    SuchaCard(accent = SuchaCyan) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(title, color = SuchaText, fontSize = 17.sp, fontWeight = FontWeight.Bold, modifier = Modifier.weight(1f))
            Q2Chip(tier.label, SuchaCyan)
        }
        Spacer(Modifier.height(5.dp))
        Text(desc, color = SuchaSubText, fontSize = 12.sp, lineHeight = 17.sp)
        Spacer(Modifier.height(6.dp))
        Text(code, color = SuchaGrayText, fontSize = 9.sp, fontFamily = FontFamily.Monospace, letterSpacing = 1.sp)
    }
}

/** The 全部功能 page's top card. */
@Composable
fun LazyItemScope.Query2Hero() = AllFeaturesScreenSingletons.hero(this)

/** Labelled text field. */
@Composable
fun Q2TextField(
    value: String,
    onValueChange: (String) -> Unit,
    label: String,
    placeholder: String,
    keyboardType: KeyboardType = KeyboardType.Text,
) {
    Column(Modifier.fillMaxWidth()) {
        Text(label, color = SuchaSubText, fontSize = 11.5.sp, fontWeight = FontWeight.SemiBold, letterSpacing = 0.4.sp)
        Spacer(Modifier.height(7.dp))
        Box(
            Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(12.dp))
                .background(SuchaFieldBg)
                .border(0.8.dp, SuchaCyan.copy(alpha = 0.25f), RoundedCornerShape(12.dp))
                .padding(horizontal = 14.dp, vertical = 13.dp),
        ) {
            if (value.isEmpty()) Text(placeholder, color = SuchaGrayText, fontSize = 14.sp)
            BasicTextField(
                value = value,
                onValueChange = onValueChange,
                singleLine = true,
                textStyle = TextStyle(color = SuchaText, fontSize = 14.sp),
                cursorBrush = SolidColor(SuchaCyan),
                keyboardOptions = KeyboardOptions(keyboardType = keyboardType),
                modifier = Modifier.fillMaxWidth(),
            )
        }
    }
}

/** A label above its value. */
@Composable
fun Q2ResultRow(label: String, value: String) {
    Column(Modifier.fillMaxWidth().padding(vertical = 4.dp)) {
        Text(label, color = SuchaGrayText, fontSize = 11.sp, fontFamily = FontFamily.Monospace)
        Spacer(Modifier.height(3.dp))
        Text(value, color = SuchaText, fontSize = 13.sp, lineHeight = 19.sp)
    }
}

/** Label/value rows; a field's colour tints its value. */
@Composable
fun Q2FieldTable(fields: List<Q2Field>) {
    Column(
        Modifier.fillMaxWidth().clip(RoundedCornerShape(12.dp)).background(SuchaFieldBg.copy(alpha = 0.5f)),
    ) {
        fields.forEachIndexed { index, field ->
            Row(Modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = 10.dp)) {
                Text(field.label, color = SuchaSubText, fontSize = 13.sp, modifier = Modifier.width(104.dp))
                Text(
                    field.value, color = field.color ?: SuchaText, fontSize = 14.sp, fontWeight = FontWeight.SemiBold,
                    modifier = Modifier.weight(1f),
                )
            }
            if (index != fields.lastIndex) Box(Modifier.fillMaxWidth().height(0.6.dp).background(SuchaDivider))
        }
    }
}

/** Centered spinner with a line of text. */
@Composable
fun Q2LoadingBlock(text: String) {
    Column(Modifier.fillMaxSize(), horizontalAlignment = Alignment.CenterHorizontally, verticalArrangement = Arrangement.Center) {
        CircularProgressIndicator(Modifier.size(28.dp), color = SuchaCyan, strokeWidth = 2.5.dp)
        Spacer(Modifier.height(12.dp))
        Text(text, color = SuchaSubText, fontSize = 13.sp)
    }
}

/** Empty state: a title and a line of explanation. */
@Composable
fun Q2EmptyBlock(title: String, body: String) {
    Column(
        Modifier.fillMaxWidth().padding(horizontal = 28.dp, vertical = 48.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text(title, color = SuchaText, fontSize = 15.sp, fontWeight = FontWeight.SemiBold)
        Spacer(Modifier.height(6.dp))
        Text(body, color = SuchaGrayText, fontSize = 12.sp, lineHeight = 17.sp)
    }
}

/** A failed request: its message and a retry action. */
@Composable
fun Q2ErrorCard(message: String, onRetry: () -> Unit) {
    SuchaCard(accent = SuchaRed) {
        Text("加载失败", color = SuchaRed, fontSize = 14.sp, fontWeight = FontWeight.SemiBold)
        Spacer(Modifier.height(6.dp))
        Text(message, color = SuchaSubText, fontSize = 12.5.sp, lineHeight = 18.sp)
        Spacer(Modifier.height(10.dp))
        Q2TopBarAction("重试", onRetry)
    }
}

/** An endpoint the server does not offer: what is missing, optional notes, and a retry action. */
@Composable
fun Q2UnavailableCard(title: String, body: String, footnote: String = "", detail: String = "", onRetry: () -> Unit) {
    SuchaCard(accent = SuchaOrangeHot) {
        Text(title, color = SuchaOrangeHot, fontSize = 14.sp, fontWeight = FontWeight.SemiBold)
        Spacer(Modifier.height(6.dp))
        Text(body, color = SuchaSubText, fontSize = 12.5.sp, lineHeight = 18.sp)
        for (note in listOf(detail, footnote).filter { it.isNotBlank() }) {
            Spacer(Modifier.height(6.dp))
            Text(note, color = SuchaGrayText, fontSize = 11.sp, lineHeight = 16.sp)
        }
        Spacer(Modifier.height(10.dp))
        Q2TopBarAction("重试", onRetry)
    }
}

/** Top line of the online-state history: how many records there are. */
@Composable
fun HistoryHeader(items: List<*>) {
    Q2Section("查询记录", "HISTORY · ${items.size}")
}

@Composable
fun LazyItemScope.OnlineStateHistoryFooter() = OnlineStateScreensSingletons.historyFooter(this)

@Composable
fun LazyItemScope.OnlineStateResultHeader() = OnlineStateScreensSingletons.resultHeader(this)

@Composable
fun LazyItemScope.OnlineStateResultFooter() = OnlineStateScreensSingletons.resultFooter(this)

/** The result card of one online-state query. */
@Composable
fun ResultStatus(phone: String, stateLabel: String, color: Color, queryTime: String) {
    StateCardItem(phone, stateLabel, color, queryTime)
}

/** What the state means for the number, in the state's colour. */
@Composable
fun ResultHint(color: Color, stateLabel: String) {
    val hint = if (stateLabel == "正常") "号码在网正常，可正常通话与收发短信" else "号码状态为「$stateLabel」，可能无法正常接通"
    Q2Callout(hint, color)
}

/** The colour of an online state by its text: normal is green, unknown grey, anything else red. */
fun onlineStateColor(stateText: String): Color = when (stateText) {
    "正常" -> SuchaGreen
    "", "未知状态" -> SuchaGrayText
    else -> SuchaRed
}

/** A "#RRGGBB" / "#AARRGGBB" colour (the '#' may be missing), or null when blank or unreadable. */
fun parseQ2Color(hex: String?): Color? = runCatching {
    if (hex.isNullOrBlank()) null else Color(android.graphics.Color.parseColor(if (hex.startsWith("#")) hex else "#$hex"))
}.getOrNull()

/** "yyyy-MM-dd HH:mm:ss" as "MM-dd HH:mm"; other text is shown as it is, null as "". */
fun formatCompactTime(time: String?): String {
    val t = time?.trim().orEmpty()
    val parsed = runCatching { SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).parse(t) }.getOrNull() ?: return t
    return SimpleDateFormat("MM-dd HH:mm", Locale.CHINA).format(parsed)
}

/** The text of an HTML fragment, with paragraphs and line breaks kept as new lines. */
fun String.htmlToPlainText(): String =
    Html.fromHtml(this, Html.FROM_HTML_MODE_LEGACY).toString().replace('\u00A0', ' ').trim()
