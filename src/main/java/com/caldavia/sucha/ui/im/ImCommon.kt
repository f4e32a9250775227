/*
 * Shared chat UI pieces and time helpers: a round avatar with a one-character placeholder, a
 * full-screen image preview, a loading skeleton, typing dots, time-text functions and a builder
 * that puts day separators into the message list. Every image URL goes through normalizeImageUrl
 * before loading. All time text comes from safeFormat over the shared SimpleDateFormat instances
 * below. buildChatItems uses dayKeyOf to spot a change of day and dayLabelOf for the separator
 * text, and conversationTimeOf also falls back to dayLabelOf.
 */
package com.caldavia.sucha.ui.im

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import coil.compose.AsyncImage
import coil.compose.SubcomposeAsyncImage
import coil.compose.SubcomposeAsyncImageContent
import com.caldavia.sucha.ui.theme.SuchaCyan
import com.caldavia.sucha.ui.theme.SuchaCyanDeep
import com.caldavia.sucha.ui.theme.SuchaGrayText
import com.caldavia.sucha.ui.theme.SuchaSubText
import com.caldavia.sucha.ui.theme.SuchaText
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/** 聊天内气泡字色 */
internal val ImBubbleText = SuchaText
internal val ImSecondaryText = SuchaSubText
internal val ImWeakText = SuchaGrayText

/* 统一将 http 地址提升为 https。 */
internal fun normalizeImageUrl(raw: String): String {
    val url = raw.trim()
    return if (url.startsWith("http://")) "https://" + url.removePrefix("http://") else url
}

/* 圆形头像：地址为空、加载中或加载失败时显示首字占位。 */
@Composable
fun ImAvatar(
    url: String,
    size: Dp = 40.dp,
    fallbackText: String = "客",
    modifier: Modifier = Modifier,
    showBorder: Boolean = true,
) {
    val clipShape = CircleShape
    val normalizedUrl = normalizeImageUrl(url)
    // take(1) keeps the first character, and a blank result falls back to "客". For example, "" or
    // " 张" both give "客", because " " is blank.
    val initialText = fallbackText.take(1).ifBlank { "客" }

    // The gradient background sits under the image, so the placeholder text and any transparent
    // parts of a photo show over it. The border is added after clip and only when showBorder is
    // true.
    Box(
        modifier = modifier
            .size(size)
            .shadow(
                elevation = 6.dp,
                shape = clipShape,
                ambientColor = Color(0x1207182B),
                spotColor = SuchaCyan.copy(alpha = 0.14f),
            )
            .clip(clipShape)
            .background(FallbackAvatarBg)
            .then(
                if (showBorder) {
                    Modifier.border(1.dp, SuchaCyan.copy(alpha = 0.28f), clipShape)
                } else {
                    Modifier
                }
            ),
        contentAlignment = Alignment.Center,
    ) {
        // A blank URL after trimming never starts an image request. The placeholder font is 0.4 ×
        // size, so a 40.dp avatar gets 16.sp text.
        if (normalizedUrl.isBlank()) {
            Text(
                text = initialText,
                color = SuchaCyanDeep,
                fontSize = (size.value * 0.4f).sp,
                fontWeight = FontWeight.Bold,
            )
        } else {
            // The loading and error slots draw the same initial as the blank-URL branch, so the
            // avatar looks the same until the image arrives. On success the image is cropped to
            // fill the circle.
            SubcomposeAsyncImage(
                model = normalizedUrl,
                contentDescription = "头像",
                modifier = Modifier.fillMaxSize(),
                loading = {
                    Box(
                        modifier = Modifier.fillMaxSize(),
                        contentAlignment = Alignment.Center,
                    ) {
                        Text(
                            text = initialText,
                            color = SuchaCyanDeep,
                            fontSize = (size.value * 0.4f).sp,
                            fontWeight = FontWeight.Bold,
                        )
                    }
                },
                success = {
                    SubcomposeAsyncImageContent()
                },
                error = {
                    Box(
                        modifier = Modifier.fillMaxSize(),
                        contentAlignment = Alignment.Center,
                    ) {
                        Text(
                            text = initialText,
                            color = SuchaCyanDeep,
                            fontSize = (size.value * 0.4f).sp,
                            fontWeight = FontWeight.Bold,
                        )
                    }
                },
                contentScale = ContentScale.Crop,
            )
        }
    }
}

/**
 * A light vertical blue gradient painted behind every avatar, with or without an image.
 */
private val FallbackAvatarBg = Brush.verticalGradient(
    listOf(Color(0xFFEAF5FF), Color(0xFFD3E9FB))
)

/**
 * Composes nothing when url is blank, so a caller can hide the preview by passing an empty string.
 * The dialog ignores the platform's default width so the backdrop covers the whole window. Back or
 * outside dismiss, a tap on the backdrop and the close button all call onDismiss.
 */
@Composable
fun ImImagePreviewDialog(
    url: String,
    onDismiss: () -> Unit,
) {
    if (url.isBlank()) return

    Dialog(
        onDismissRequest = onDismiss,
        properties = DialogProperties(usePlatformDefaultWidth = false),
    ) {
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(Color(0xE607182B))
                .clickable(onClick = onDismiss),
            contentAlignment = Alignment.Center,
        ) {
            // The image is fitted to the full width minus 12.dp on each side. It has no click
            // handler of its own, so taps on it reach the backdrop's clickable and dismiss the
            // dialog too.
            AsyncImage(
                model = normalizeImageUrl(url),
                contentDescription = "查看大图",
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 12.dp),
                contentScale = ContentScale.Fit,
            )
            // The close button is aligned to the top end, 48.dp down, and stays on top because it
            // is declared after the image.
            Box(
                modifier = Modifier
                    .align(Alignment.TopEnd)
                    .padding(top = 48.dp, end = 18.dp)
                    .size(40.dp)
                    .clip(CircleShape)
                    .background(Color(0x33FFFFFF))
                    .border(1.dp, Color(0x66FFFFFF), CircleShape)
                    .clickable(onClick = onDismiss),
                contentAlignment = Alignment.Center,
            ) {
                Icon(
                    imageVector = Icons.Filled.Close,
                    contentDescription = "关闭",
                    modifier = Modifier.size(22.dp),
                    tint = Color.White,
                )
            }
        }
    }
}

/* 加载中的聊天骨架：左右交替的消息气泡占位。 */
@Composable
fun ImChatSkeleton() {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp, vertical = 12.dp),
        verticalArrangement = Arrangement.spacedBy(14.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        // Odd indexes are "mine". This gives three rows: index 0 is the other side at 190×54 with
        // an avatar, index 1 is mine at 170×44 and right-aligned, and index 2 is the other side at
        // 230×44.
        repeat(3) { index ->
            val mine = index % 2 == 1
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = if (mine) Arrangement.End else Arrangement.Start,
                verticalAlignment = Alignment.Top,
            ) {
                if (!mine) {
                    Box(
                        modifier = Modifier
                            .size(38.dp)
                            .clip(CircleShape)
                            .background(Color(0xFFE3EFF9)),
                    )
                    Spacer(modifier = Modifier.width(10.dp))
                    Box(
                        modifier = Modifier
                            .width(if (index == 0) 190.dp else 230.dp)
                            .height(if (index == 0) 54.dp else 44.dp)
                            .clip(RoundedCornerShape(16.dp))
                            .background(Color(0xFFE9F3FB)),
                    )
                } else {
                    Box(
                        modifier = Modifier
                            .width(170.dp)
                            .height(44.dp)
                            .clip(RoundedCornerShape(16.dp))
                            .background(Color(0xFFDCEBFA)),
                    )
                }
            }
        }
    }
}

/* 对方输入中的三个圆点，透明度逐个递增。 */
@Composable
fun ImTypingDots(modifier: Modifier = Modifier) {
    Row(
        modifier = modifier,
        horizontalArrangement = Arrangement.spacedBy(3.dp),
        verticalAlignment = Alignment.Top,
    ) {
        // Alpha grows by 0.16 per dot: 0.30, 0.46, 0.62. The dots are static, with no animation.
        repeat(3) { index ->
            Box(
                modifier = Modifier
                    .size(5.dp)
                    .clip(CircleShape)
                    .background(SuchaCyan.copy(alpha = 0.30f + index * 0.16f)),
            )
        }
    }
}

/* ================= 时间格式化 ================= */

private val TIME_HM = SimpleDateFormat("HH:mm", Locale.CHINA)
/**
 * These formatter instances are shared by every call to the helpers below.
 */
private val TIME_DAY = SimpleDateFormat("yyyy-MM-dd", Locale.CHINA)
private val TIME_MD = SimpleDateFormat("M月d日", Locale.CHINA)
private val TIME_YMD = SimpleDateFormat("yyyy年M月d日", Locale.CHINA)

/**
 * SimpleDateFormat 本身线程不安全；格式化出现任何异常时返回空串。
 * millis 不大于 0 时按当前时间格式化。
 */
private fun safeFormat(fmt: SimpleDateFormat, millis: Long): String = try {
    // A millis value of 0 or less is formatted as the current time, so callers get today's text
    // instead of the epoch.
    fmt.format(Date(if (millis > 0) millis else System.currentTimeMillis()))
} catch (_: Throwable) {
    ""
}

/** 会话内消息：HH:mm（内部异常安全） */
internal fun hourMinuteOf(millis: Long): String = safeFormat(TIME_HM, millis)

/** date 分隔线键值，比较到“天”粒度：yyyy-MM-dd */
internal fun dayKeyOf(millis: Long): String = safeFormat(TIME_DAY, millis)

/**
 * 跨天分隔线文案：
 *   今天：显示“今天”
 *   昨天：显示“昨天”
 *   同年：显示“M月d日”
 *   跨年/其他：显示“yyyy年M月d日”
 */
internal fun dayLabelOf(millis: Long): String {
    // Today and yesterday are checked before the year test, so on the first day of a year a
    // message from the last day of the previous year shows "昨天" and not the full date.
    // Calendar.add moves the year back when it crosses the boundary.
    val target = Calendar.getInstance().apply {
        timeInMillis = if (millis > 0) millis else System.currentTimeMillis()
    }
    val now = Calendar.getInstance()
    val yesterday = Calendar.getInstance().apply { add(Calendar.DAY_OF_YEAR, -1) }
    return when {
        sameDay(target, now) -> "今天"
        sameDay(target, yesterday) -> "昨天"
        // Any other date in the current year, including a future one, gets "M月d日". safeFormat
        // applies the same non-positive fallback as target.
        target.get(Calendar.YEAR) == now.get(Calendar.YEAR) -> safeFormat(TIME_MD, millis)
        else -> safeFormat(TIME_YMD, millis)
    }
}

/**
 * Compares the calendar year and day-of-year in each Calendar's own time zone, not elapsed hours.
 * For example, 23:59 and 00:01 the next day are different days.
 */
private fun sameDay(a: Calendar, b: Calendar): Boolean =
    a.get(Calendar.YEAR) == b.get(Calendar.YEAR) &&
    a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR)

/**
 * 会话列表上的“最后一句”时间文案：
 *   <60s        刚刚
 *   <1h         N分钟前
 *   同一天      HH:mm
 *   其它        dayLabel（今天/昨天/M月d日/yyyy年M月d日）
 */
internal fun conversationTimeOf(millis: Long): String {
    // Unlike the other helpers, a non-positive time gives empty text here instead of the current
    // time.
    if (millis <= 0) return ""
    val now = System.currentTimeMillis()
    val diff = now - millis
    return when {
        // diff is in milliseconds. 59_999 gives "刚刚", and 125_000 gives "2分钟前" through integer
        // division. The second range ends at 3_599_000 inclusive. A future timestamp has a
        // negative diff, skips both ranges and goes to the day checks.
        diff in 0 until 60_000 -> "刚刚"
        diff in 0..3_599_000 -> "${diff / 60_000}分钟前"
        // Same yyyy-MM-dd key as now gives HH:mm. Otherwise dayLabelOf picks "昨天" or a date.
        dayKeyOf(millis) == dayKeyOf(now) -> hourMinuteOf(millis)
        else -> dayLabelOf(millis)
    }
}

/* 将消息列表展开为聊天条目：每逢新的一天先插入一条日期分隔线。 */
internal fun buildChatItems(messages: List<ImUiMessage>): List<ImChatItem> {
    if (messages.isEmpty()) return emptyList()
    // Capacity is the message count plus a few extra slots for separators.
    val items = ArrayList<ImChatItem>(messages.size + 4)
    var lastDayKey = ""
    for (message in messages) {
        // Uses the same non-positive-means-now fallback as safeFormat, so the key and the label
        // are computed from the same instant.
        val timeMillis = if (message.timeMillis > 0) message.timeMillis else System.currentTimeMillis()
        val dayKey = dayKeyOf(timeMillis)
        // A separator is added whenever the day differs from the previous message's day, so the
        // input order is kept as given. For example, days A, A, B become Day A, Bubble, Bubble,
        // Day B, Bubble. The separator id is "day-" plus the yyyy-MM-dd key.
        if (dayKey != lastDayKey) {
            items.add(ImChatItem.Day("day-$dayKey", dayLabelOf(timeMillis)))
            lastDayKey = dayKey
        }
        items.add(ImChatItem.Bubble(message.key, message))
    }
    return items
}
